/*
 * Reports bitness and debug level for an executable or shared library by running the `file`
 * utility on the binary's host, local or remote. It looks for `file` in three fixed directories
 * and adds -L on Linux hosts. The command runs through /bin/sh -c with LANG=C, and fixed
 * substrings are matched in its output. The producer is always UNKNOWN and the libraries are null.
 * It returns null when the URI is not an executable or library, when `file` is not found, or when
 * the command does not exit OK.
 */
package com.oracle.tools.ide.projectless.impl.binary;

import com.oracle.tools.ide.projectless.api.BinaryArtifact;
import com.oracle.tools.ide.projectless.api.CompilationUnitProducer;
import com.oracle.tools.ide.projectless.spi.binary.BinaryInformationProvider;
import com.oracle.tools.ide.projectless.utils.BinaryUtils;
import com.oracle.tools.ide.projectless.utils.RemoteUtils;

import java.io.IOException;
import java.net.URI;
import java.util.Arrays;
import java.util.Collection;

import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.netbeans.modules.nativeexecution.api.HostInfo;
import org.netbeans.modules.nativeexecution.api.NativeProcessBuilder;
import org.netbeans.modules.nativeexecution.api.util.ConnectionManager;
import org.netbeans.modules.nativeexecution.api.util.HostInfoUtils;
import org.netbeans.modules.nativeexecution.api.util.ProcessUtils;
import org.openide.util.Exceptions;

public class FileUtilityBinaryInformationProvider implements BinaryInformationProvider {

    /**
     * Directories searched for `file` on the target host.
     */
    private final String[] FILE_LOCATIONS = new String[] {"/usr/bin", "/usr/ccs/bin", "/bin"}; // NOI18N

    public BinaryInformation getBinaryInformation(URI binary) {
        if (!(BinaryUtils.isExecutable(binary) || BinaryUtils.isDynamicLibrary(binary))) {
            return null;
        }
        ExecutionEnvironment env = RemoteUtils.getExecutionEnvironment(binary);
        String command = HostInfoUtils.searchFile(env, Arrays.asList(FILE_LOCATIONS), "file", true); // NOI18N
        if (command == null) {
            return null;
        }
        // -L is added only when host information is already available. Otherwise the command runs
        // without it.
        if (HostInfoUtils.isHostInfoAvailable(env)) {
            try {
                HostInfo hostInfo = HostInfoUtils.getHostInfo(env);
                if (hostInfo.getOSFamily() == HostInfo.OSFamily.LINUX) {
                    command += " -L"; // NOI18N
                }
            } catch (IOException ex) {
                Exceptions.printStackTrace(ex);
            } catch (ConnectionManager.CancellationException ex) {
                Exceptions.printStackTrace(ex);
            }
        } 
        // quote the path so the shell takes it as a single literal argument
        command += " '" + binary.getPath().replace("'", "'\\''") + "'"; // NOI18N
        NativeProcessBuilder npb =  NativeProcessBuilder.newProcessBuilder(env);
        // LANG=C makes `file` print its C-locale wording, which the substring checks below depend
        // on.
        npb.getEnvironment().put("LANG", "C"); // NOI18N
        npb.setExecutable("/bin/sh").setArguments("-c", command); // NOI18N
        
        ProcessUtils.ExitStatus res = ProcessUtils.execute(npb);
        if (res.isOK()) {
            // For example, "ELF 64-bit LSB executable, ..., not stripped" gives BASIC and
            // BITNESS_64. Any output lacking "64-bit", including unrecognised output, gives
            // BITNESS_32, and output without "not stripped" gives NO_DEBUG_INFO.
            final BinaryArtifact.BinaryDebugInfoLevel level = res.getOutputString().contains("not stripped")  ? BinaryArtifact.BinaryDebugInfoLevel.BASIC : BinaryArtifact.BinaryDebugInfoLevel.NO_DEBUG_INFO; // NOI18N
            final BinaryArtifact.BinaryBitness bitness = res.getOutputString().contains("64-bit")  ? BinaryArtifact.BinaryBitness.BITNESS_64 : BinaryArtifact.BinaryBitness.BITNESS_32; // NOI18N
            return new BinaryInformationProvider.BinaryInformation() {

                public BinaryArtifact.BinaryBitness getBinaryBitness() {
                    return bitness;
                }

                public CompilationUnitProducer getBinaryProducer() {
                    return CompilationUnitProducer.UNKNOWN;
                }

                public BinaryArtifact.BinaryDebugInfoLevel getDebugInfoLevel() {
                    return level;
                }

                public Collection<URI> getLibraries() {
                    // This provider gives null here, not an empty collection.
                    return null;
                }
            };
        }
        return null;
    }
}
