/*
 * Gives the PID and executable path for process target URIs. getProcessInformation checks that the
 * URI names a process and reads its PID. It then asks the process list of that URI's execution
 * environment for the PID's executable, refreshing the list first if asked. If the list has no
 * entry, it falls back to the executable recorded in the URI, qualified with the URI's authority.
 * The result is a fixed snapshot object whose binary path may still be null when neither source
 * had one.
 */
package com.oracle.tools.ide.projectless.impl.process;

import com.oracle.tools.ide.projectless.spi.process.ProcessInformationProvider;
import com.oracle.tools.ide.projectless.utils.BinaryUtils;
import com.oracle.tools.ide.projectless.utils.ProcessUtils;
import com.oracle.tools.ide.projectless.utils.RemoteUtils;
import com.sun.tools.dlight.processlist.api.ProcessInfo;
import com.sun.tools.dlight.processlist.api.ProcessList;
import com.sun.tools.dlight.processlist.api.ProcessListSupport;

import java.net.URI;

import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;

public class ProcessListProcessInformationProvider implements ProcessInformationProvider {

    /**
     * Returns null when the provider has no process list or the PID is not in it. A found
     * executable becomes a URI carrying the host info of env, so remote processes keep their host.
     */
    private URI getBinaryPath(
            int pid,
            ExecutionEnvironment env,
            boolean refresh) {
        
        ProcessListSupport.Provider processListProvider = ProcessListSupport.getProviderFor(env);

        // Refreshing before the read lets a process started after the last snapshot be found.
        if (refresh) {
            processListProvider.refresh(false);
        }
        ProcessList processList = processListProvider.getProcessList();
        
        if (processList == null) {
            return null;
        }
        
        ProcessInfo info = processList.getInfo(pid);

        if (info != null) {
            return BinaryUtils.toURIWithHost(RemoteUtils.getHostInfo(env), info.getExecutable());
        }

        return null;
    }

    @Override
    public ProcessInformation getProcessInformation(
            URI process, final boolean forceRefresh) {
        if (!ProcessUtils.isProcess(process)) {
            return null;
        }

        final int pid = ProcessUtils.getPID(process);
        URI binaryPath = getBinaryPath(
                pid,
                RemoteUtils.getExecutionEnvironment(process),
                forceRefresh);

        // fall back to the executable recorded in the process URI
        if (binaryPath == null) {
            String executable = ProcessUtils.getExecutable(process);
            if (executable != null) {
                binaryPath = BinaryUtils.toURIWithHost(process.getAuthority(), executable);
            }
        }

        // An effectively final copy, so the anonymous class below can capture it.
        final URI binary = binaryPath;

        return new ProcessInformation() {

            public int getPID() {
                return pid;
            }

            public URI getBinaryPath() {
                return binary;
            }
        };
    }

    /**
     * Does not refresh, so a process started since the last snapshot may be resolved only through
     * the URI fallback.
     */
    @Override
    public ProcessInformation getProcessInformation(URI process) {
        return getProcessInformation(process, false);
    }
}
