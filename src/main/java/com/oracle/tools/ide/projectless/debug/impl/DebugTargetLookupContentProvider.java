/*
 * Supplies the debug pieces of a target's lookup, all derived from the target's URI identity. The
 * before-extras are a debug target list and a makefile configuration rooted at the debug command's
 * working directory. A corefile artifact is produced only when the URI names a corefile or carries
 * corefile info. The configurations are a default one plus one from each registered engine that
 * resolves, and there is a single debug executor. Each method resolves the local or remote
 * execution environment from the same URI, and nothing is added after the other objects.
 */
package com.oracle.tools.ide.projectless.debug.impl;

import com.oracle.tools.ide.projectless.api.Artifact;
import com.oracle.tools.ide.projectless.api.Configuration;
import com.oracle.tools.ide.projectless.api.Executor;
import com.oracle.tools.ide.projectless.debug.api.CorefileArtifact;
import com.oracle.tools.ide.projectless.debug.impl.api.DebuggerConfigurationPL;
import com.oracle.tools.ide.projectless.debug.impl.api.DebuggerEnginePL;
import com.oracle.tools.ide.projectless.debug.impl.api.DebuggerEngineProvider;
import com.oracle.tools.ide.projectless.debug.impl.utils.DebuggerCommonIntegrationUtils;
import com.oracle.tools.ide.projectless.debug.utils.CorefileUtils;
import com.oracle.tools.ide.projectless.spi.TargetLookupContentProvider;
import com.oracle.tools.ide.projectless.utils.Binary;
import com.oracle.tools.ide.projectless.utils.RemoteUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.netbeans.modules.cnd.debugger.common2.debugger.debugtarget.DebugTargetList;
import org.netbeans.modules.cnd.makeproject.api.configurations.MakeConfiguration;
import org.netbeans.modules.cnd.utils.FSPath;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.netbeans.modules.remote.spi.FileSystemProvider;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.lookup.InstanceContent;

public class DebugTargetLookupContentProvider implements TargetLookupContentProvider {

    @Override
    public Collection<Object> getBeforeExtraObjects(URI targetIdentity, InstanceContent ic, Lookup targetLookup) {
        // Capacity two: the debug target list and the make configuration below.
        List<Object> result = new ArrayList<Object>(2);
        result.add(new DebugTargetList(1));
        ExecutionEnvironment executionEnvironment = RemoteUtils.getExecutionEnvironment(targetIdentity);
        // The command is first sought in the target lookup; the URI-based overload is tried only
        // when that gives null.
        Binary command = DebuggerCommonIntegrationUtils.getDebugCommand(targetLookup,executionEnvironment);
        if (command == null) {
          command = DebuggerCommonIntegrationUtils.getDebugCommand(targetIdentity, targetLookup,executionEnvironment);
        }
        // Stays empty when neither lookup finds a command, and the path below is then built from
        // it as is.
        String workingDirectory = "";
        String host = RemoteUtils.getHostInfo(executionEnvironment);
        if (command != null) {
          workingDirectory = command.getWorkingDirectory();
        }
        FSPath fsPath = new FSPath(FileSystemProvider.getFileSystem(executionEnvironment), workingDirectory);
        // The configuration is named "Default" and gets the host string of the same environment
        // the path's file system comes from.
        MakeConfiguration configuration = MakeConfiguration.createMakefileConfiguration(fsPath, "Default", host);
        // Checked only when assertions are enabled; otherwise a null configuration would be added
        // to the result.
        assert(configuration != null);
        result.add(configuration);
        return result;
    }

    @Override
    public Collection<Artifact> getArtifacts(URI targetIdentity) {
        //check if the file is a corefile or if it contains corefile info from an executable
        if (!CorefileUtils.isCorefile(targetIdentity) && !CorefileUtils.containsCorefileInfo(targetIdentity)) {
            // Null, not an empty collection, signals that this target has no corefile artifact.
            return null;
        }
        String exec, loc;
        exec = loc = null;
        // Because of the early return, the non-corefile branch always has corefile info, so exec
        // is the URI's path there. For example, an executable URI /bin/app carrying info for
        // /tmp/core gives executable /bin/app and location /tmp/core. For a corefile URI, the
        // executable stays null and the location is the embedded info if present, else the URI's
        // own path.
        if (!CorefileUtils.isCorefile(targetIdentity)) {
            exec = CorefileUtils.containsCorefileInfo(targetIdentity) ? targetIdentity.getPath() : null;
            loc = CorefileUtils.extractCorefileInfo(targetIdentity);
        } else {
            loc = CorefileUtils.containsCorefileInfo(targetIdentity)
                    ? CorefileUtils.extractCorefileInfo(targetIdentity) : targetIdentity.getPath();
        }
        // If extraction yields null, the artifact points at the URI's own path instead.
        final String location = loc != null? loc:targetIdentity.getPath();
        final String executable = exec;
        List<Artifact> result = new ArrayList<Artifact>(1);
        // The anonymous artifact reads the two final locals captured above and builds its URIs on
        // each call.
        result.add(new CorefileArtifact() {

            @Override
            public URI getLocation() {
                // A path URI, quoting characters such as spaces; a failure is logged and reported
                // as null rather than thrown.
                try {
                    return new URI(null, null, location, null);
                } catch (URISyntaxException ex) {
                    Exceptions.printStackTrace(ex);
                }
                return null;
            }

            @Override
            public URI getExecutable() {
                // Null when the target is the corefile itself and no executable was recorded; a
                // URI syntax failure is logged and also gives null.
                if (executable != null) {
                    try {
                        return new URI(null, null, executable, null);
                    } catch (URISyntaxException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
                return null;
            }

            @Override
            public Lookup getLookup() {
                // The artifact carries no extra content.
                return Lookup.EMPTY;
            }
        });
        return result;
    }

    @Override
    public Collection<Configuration> getConfigurations(URI targetIdentity,
            Lookup targetLookup) {
        List<Configuration> result = new ArrayList<Configuration>();
        // The target's own debug configuration always comes first, ahead of engine-specific ones.
        result.add(new DebugConfigurationImpl(targetIdentity));
        String[] availableDebuggerConfiguration = DebuggerEngineProvider.getAvailableDebuggerConfiguration();
        for (String debuggerID : availableDebuggerConfiguration) {
            DebuggerEnginePL debuggerEnginePL = DebuggerEngineProvider.getDebuggerEnginePL(debuggerID);
            // IDs with no registered engine are skipped.
            if (debuggerEnginePL != null) {
                DebuggerConfigurationPL debugConfiguration = debuggerEnginePL.getDebugConfiguration(targetIdentity, targetLookup);
                result.add(debugConfiguration);
            }
        }
        return result;
    }

    @Override
    public Collection<Executor> getExecutors(URI targetIdentity,
            InstanceContent ic,
            Lookup targetLookup) {
        List<Executor> result = new ArrayList<Executor>(1);
        // One executor, bound to the target lookup and to the environment resolved from the
        // identity.
        result.add(new DebugExecutorImpl(targetLookup,RemoteUtils.getExecutionEnvironment(targetIdentity)));
        return result;
    }

    @Override
    public Collection<Object> getAfterExtraObjects(URI targetIdentity, InstanceContent ic, Lookup targetLookup) {
        // Null means no objects are added after the others.
        return null;
    }

}
