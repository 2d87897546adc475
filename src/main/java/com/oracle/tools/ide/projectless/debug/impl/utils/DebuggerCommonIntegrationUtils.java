/*
 * Turns projectless debug context into Binary descriptions of what to run, and keeps targets in
 * step with a running native debugger. The getDebugCommand methods search a Lookup for debugger
 * configurations, run configurations and artifacts in a fixed priority order, and both
 * createExecutable helpers turn the result into a SimpleExecutable. openDBXConsole starts a DBX
 * session without a project and then calls registerDefaultListener. That listener watches the
 * current debugger's profile and updates TargetManager entries when the run command, directory,
 * arguments or environment change, using BinaryImpl to carry those settings into
 * BinaryUtils.toURI.
 */
package com.oracle.tools.ide.projectless.debug.impl.utils;

import com.oracle.tools.ide.projectless.api.BinaryArtifact;
import com.oracle.tools.ide.projectless.api.Target;
import com.oracle.tools.ide.projectless.api.TargetManager;
import com.oracle.tools.ide.projectless.api.run.RunConfiguration;
import com.oracle.tools.ide.projectless.debug.api.CorefileArtifact;
import com.oracle.tools.ide.projectless.debug.api.DebugConfiguration;
import com.oracle.tools.ide.projectless.debug.impl.api.DebuggerConfigurationPL;
import com.oracle.tools.ide.projectless.debug.utils.CorefileUtils;
import com.oracle.tools.ide.projectless.utils.Binary;
import com.oracle.tools.ide.projectless.utils.BinaryUtils;
import com.oracle.tools.ide.projectless.utils.NBIntegrationUtils;
import com.oracle.tools.ide.projectless.utils.ProcessUtils;
import com.oracle.tools.ide.projectless.utils.RemoteUtils;
import com.oracle.tools.ide.projectless.utils.Utils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.netbeans.modules.cnd.debugger.common2.debugger.NativeDebuggerInfo;
import org.netbeans.modules.cnd.debugger.common2.debugger.NativeDebuggerManager;
import org.netbeans.modules.cnd.debugger.common2.debugger.NativeSession;
import org.netbeans.modules.cnd.debugger.common2.debugger.actions.ProjectSupport;
import org.netbeans.modules.cnd.debugger.common2.debugger.api.EngineType;
import org.netbeans.modules.cnd.debugger.common2.debugger.api.EngineTypeManager;
import org.netbeans.modules.cnd.debugger.common2.debugger.debugtarget.DebugTarget;
import org.netbeans.modules.cnd.utils.CndUtils;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.openide.util.Lookup;
import org.openide.windows.WindowManager;

public final class DebuggerCommonIntegrationUtils {

    /**
     * Resolves the Binary to debug for a target URI, taking the first source that yields one: a
     * DebuggerConfigurationPL executable, then its debug command, a CorefileArtifact executable, a
     * core-file or process URI, and finally an executable BinaryArtifact. Returns null when none
     * apply. The environment of each result comes from the RunConfiguration, or is empty without
     * one.
     */
    public static Binary getDebugCommand(URI targetIdentity, Lookup lookup, ExecutionEnvironment executionEnv) {
        RunConfiguration rconf = lookup.lookup(RunConfiguration.class);
        Map<String, String> environment = rconf != null ? rconf.getEnvironment() : Collections.EMPTY_MAP;

        Collection<? extends DebugConfiguration> dconfs = lookup.lookupAll(DebugConfiguration.class);
        if (dconfs != null) {
            for (DebugConfiguration dconf : dconfs) {
                // Only DebuggerConfigurationPL entries count; the loop returns on the first one
                // with an executable or a non-empty debug command, and later configurations are
                // not examined.
                if (dconf instanceof DebuggerConfigurationPL) {
                    DebuggerConfigurationPL debuggerConfiguration = (DebuggerConfigurationPL) dconf;

                    // An explicit executable takes precedence over the debug command array and
                    // brings its own arguments and working directory, while the environment still
                    // comes from the RunConfiguration.
                    if (debuggerConfiguration.getExecutable() != null && debuggerConfiguration.getExecutable().length() > 0) {
                        String arguments = debuggerConfiguration.getArguments() != null
                                ? debuggerConfiguration.getArguments() : "";
                        String workingDirectory = debuggerConfiguration.getWorkingDirectory();
                        return createExecutable(executionEnv, debuggerConfiguration.getExecutable(), arguments, workingDirectory, environment);
                    }

                    // The array is joined with single spaces and trimmed, then split again by
                    // createExecutable; for example {"gdb", "a.out"} becomes path "gdb" with
                    // arguments " a.out".
                    if (debuggerConfiguration.getDebugCommand().length != 0) {
                        return createExecutable(lookup, executionEnv,
                                Utils.arrayToString(debuggerConfiguration.getDebugCommand(), " ").trim()); // NOI18N
                    }
                }
            }
        }
        
        // From here on the RunConfiguration supplies arguments and working directory; a null
        // working directory is turned into "" by the private createExecutable.
        String arguments = rconf != null && rconf.getArguments() != null ? rconf.getArguments() : "";
        String workingDirectory = rconf != null ? rconf.getWorkingDirectory() : "";
        
        CorefileArtifact corefile = lookup.lookup(CorefileArtifact.class);
        // For a core-file artifact the Binary points at the artifact's executable path.
        if (corefile != null && corefile.getExecutable() != null) {
            return createExecutable(executionEnv, corefile.getExecutable().getPath(), arguments, workingDirectory, environment);
        }

        if (CorefileUtils.isCorefile(targetIdentity)) {
            String exec = null;
            String loc = CorefileUtils.containsCorefileInfo(targetIdentity)
                    ? CorefileUtils.extractCorefileInfo(targetIdentity)
                    : targetIdentity.getPath();
            String location = loc != null ? loc : targetIdentity.getPath();
            
            return createExecutable(executionEnv, exec, arguments, workingDirectory, environment);
        }
        
        // A process URI resolves to the executable ProcessUtils reports; when that is null,
        // resolution falls through to the BinaryArtifact check.
        if (ProcessUtils.isProcess(targetIdentity)) {
            String executable = ProcessUtils.getExecutable(targetIdentity);
            
            if (executable != null) {
                return createExecutable(executionEnv, executable, arguments, workingDirectory, environment);
            }
        }

        BinaryArtifact binary = lookup.lookup(BinaryArtifact.class);
        // Only artifacts typed EXECUTABLE qualify; any other binary type leads to a null result.
        if (binary != null && binary.getType() == BinaryArtifact.BinaryType.EXECUTABLE) {
            return createExecutable(executionEnv, binary.getLocation().getPath(), arguments, workingDirectory, environment);
        }

        return null;
    }

    /**
     * Same resolution as the URI overload but without the core-file URI and process URI checks, so
     * only configurations, a CorefileArtifact and an executable BinaryArtifact are consulted.
     */
    public static Binary getDebugCommand(Lookup lookup, ExecutionEnvironment executionEnv) {
        RunConfiguration rconf = lookup.lookup(RunConfiguration.class);
        Map<String, String> environment = rconf != null ? rconf.getEnvironment() : Collections.EMPTY_MAP;

        Collection<? extends DebugConfiguration> dconfs = lookup.lookupAll(DebugConfiguration.class);
        if (dconfs != null) {
            for (DebugConfiguration dconf : dconfs) {
                if (dconf instanceof DebuggerConfigurationPL) {
                    DebuggerConfigurationPL debuggerConfiguration = (DebuggerConfigurationPL) dconf;

                    if (debuggerConfiguration.getExecutable() != null && debuggerConfiguration.getExecutable().length() > 0) {
                        String arguments = debuggerConfiguration.getArguments() != null
                                ? debuggerConfiguration.getArguments() : "";
                        String workingDirectory = debuggerConfiguration.getWorkingDirectory();
                        return createExecutable(executionEnv, debuggerConfiguration.getExecutable(), arguments, workingDirectory, environment);
                    }

                    if (debuggerConfiguration.getDebugCommand().length != 0) {
                        return createExecutable(lookup, executionEnv,
                                Utils.arrayToString(debuggerConfiguration.getDebugCommand(), " ").trim()); // NOI18N
                    }
                }
            }
        }
        
        String arguments = rconf != null && rconf.getArguments() != null ? rconf.getArguments() : "";
        String workingDirectory = rconf != null ? rconf.getWorkingDirectory() : "";
        
        CorefileArtifact corefile = lookup.lookup(CorefileArtifact.class);
        if (corefile != null && corefile.getExecutable() != null) {
            return createExecutable(executionEnv, corefile.getExecutable().getPath(), arguments, workingDirectory, environment);
        }

        BinaryArtifact binary = lookup.lookup(BinaryArtifact.class);
        if (binary != null && binary.getType() == BinaryArtifact.BinaryType.EXECUTABLE) {
            return createExecutable(executionEnv, binary.getLocation().getPath(), arguments, workingDirectory, environment);
        }

        return null;
    }

    /**
     * Splits the command line at its first space: the first token is the executable, and
     * everything from that space on, leading space included, is the arguments. For "dbx -p 42" the
     * path is "dbx" and the arguments are " -p 42"; with no space the arguments are "". Callers
     * pass trimmed strings, since a leading space would make the executable empty. A
     * RunConfiguration in the lookup supplies working directory and environment as returned, with
     * no null defaults; without one, SimpleExecutable keeps "" and an empty map.
     */
    public static Binary createExecutable(Lookup lookup, ExecutionEnvironment executionEnvironment, String cmdline) {
        String[] commands = cmdline.split(" "); // NOI18N

        RunConfiguration rconf = lookup.lookup(RunConfiguration.class);
        int index = cmdline.indexOf(' ');

        if (rconf != null) {
            return new SimpleExecutable(RemoteUtils.getHostInfo(executionEnvironment),
                    commands[0], index > -1 ? cmdline.substring(index) : "", // NOI18N
                    rconf.getWorkingDirectory(), rconf.getEnvironment());
        } else {
            return new SimpleExecutable(RemoteUtils.getHostInfo(executionEnvironment),
                    commands[0], index > -1 ? cmdline.substring(index) : ""); // NOI18N
        }
    }

    /**
     * Replaces null arguments and working directory with "" and a null environment with an empty
     * map; the executable is passed through even when null.
     */
    private static Binary createExecutable(ExecutionEnvironment executionEnvironment, String executable, String arguments, String workDir, Map<String, String> env) {
        return new SimpleExecutable(RemoteUtils.getHostInfo(executionEnvironment), executable,
                arguments != null ? arguments : "",
                workDir != null ? workDir : "",
                env != null ? env : Collections.EMPTY_MAP);
    }
    
    /**
     * Holds a resolved command; anything the three-argument constructor does not set keeps its ""
     * or empty-map default, and a null host is reported as "localhost".
     */
    private static class SimpleExecutable implements Binary {

        private String executable = null;
        private String arguments = "";
        private String workingDirectory = "";
        private Map<String, String> environment = Collections.EMPTY_MAP;
        private String host;

        public SimpleExecutable(String host, String executable, String arguments) {
            this.executable = executable;
            this.arguments = arguments;

            this.host = host != null ? host : "localhost"; // NOI18N
        }

        public SimpleExecutable(String host, String executable, String arguments, String workingDirectory, Map<String, String> environment) {
            this(host, executable, arguments);
            // These values are stored as given, so a null from a RunConfiguration stays null here,
            // unlike in the private factory.
            this.workingDirectory = workingDirectory;
            this.environment = environment;
        }

        @Override
        public String getHost() {
            return host;
        }

        @Override
        public String getWorkingDirectory() {
            return workingDirectory;
        }

        public Map<String, String> getEnvironment() {
            return environment;
        }

        @Override
        public String getPath() {
            return executable;
        }

        @Override
        public String getArguments() {
            return arguments;
        }

        @Override
        public String toString() {
            return executable;
        }
    }

    /**
     * Starts a DBX session on the given host and directory without attaching a project. The
     * DebugTarget reads seed values only after ProjectSupport.getProject(seed) has run, so that
     * call must stay first. The listener is registered after debugTarget and attaches to whichever
     * debugger NativeDebuggerManager reports as current at that point.
     */
    public static void openDBXConsole(String hostName, String directory, boolean is32) {
        // prepare seed
        EngineType engineType = EngineTypeManager.getEngineTypeByID("DBX"); // NOI18N
        
        // The seed names only the DBX engine type, a zero pid, the directory and the host; its
        // other slots are null, true or DONTCARE.
        ProjectSupport.ProjectSeed seed = new ProjectSupport.ProjectSeed(
                null, 
                engineType,
                true,
                null,
                ProjectSupport.Model.DONTCARE, 
                null,
                0L, // pid
                directory,
                null,
                null,
                hostName);

        // Now get the project and create a debug target
        ProjectSupport.getProject(seed);

        DebugTarget dt = new DebugTarget(seed.conf());
        dt.setExecutable(seed.executable());
        dt.setCorefile(seed.corefile());
        dt.setPid(seed.pid());
        dt.setHostName(seed.getHostName());
        dt.setEngine(engineType);

        // here we do not want to attach the project
        dt.setProjectMode(DebugTarget.ProjectMode.NO_PROJECT);
        
        dt.setRunDir(directory);

        // Present the debug target to debugger manager
        NativeDebuggerManager.get().debugTarget(dt, false, is32);

        registerDefaultListener();
    }
    
    /**
     * The listener is attached to the profile of the debugger that is current when this runs, so
     * other sessions are not tracked by it.
     */
    public static void registerDefaultListener() {
        // Track option changes of the current debugger's profile
        NativeDebuggerManager.get().currentNativeDebugger().profileBridge().
                assignChangeListener(new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent evt) {
                        // Relies on the profile bridge firing events whose source is the
                        // NativeSession; any other source fails this cast.
                        NativeSession ns = (NativeSession) evt.getSource();

                        String runDir = "";                     // NOI18N
                        String args = "";                       // NOI18N
                        Map<String, String> env = Collections.emptyMap();

                        String propertyName = evt.getPropertyName();
                        Object newValue = evt.getNewValue();
                        Object oldValue = evt.getOldValue();

                        // A changed run command moves the target. The old and new command strings
                        // become URIs on the session host, TargetManager updates from one to the
                        // other, and the UI closes the old project and opens the new one. This
                        // branch returns early and skips the per-setting update below.
                        if (propertyName.equals("runcommand-ch")) { // NOI18N
                            URI oldURI = BinaryUtils.toURIWithHost(ns.getSessionHost(), (String) oldValue);
                            URI newURI = BinaryUtils.toURIWithHost(ns.getSessionHost(), (String) newValue);
                            
                            long pid = ns.getPid();
                            String coreFile = ns.getCorefile();
                            
                            if (coreFile != null) {
                                newURI = CorefileUtils.addCorefileInfo(newURI, coreFile);
                                oldURI = CorefileUtils.addCorefileInfo(oldURI, coreFile);
                            }
                            
                            // For an attached process both URIs are rebuilt from the raw command
                            // strings, so the core-file info appended above is replaced, not kept.
                            if (pid != -1) {
                            
                                oldURI = ProcessUtils.toURI(ns.getSessionHost(), pid, null,
                                        (String) oldValue);
                                newURI = ProcessUtils.toURI(ns.getSessionHost(), pid, null,
                                        (String) newValue);
                            }
                            
                            // The Target returned here is closed as a project and the one found
                            // under newURI is opened; each step is skipped when its target is
                            // null.
                            final Target oldTarget = TargetManager.updateTarget(oldURI, newURI);
                            final Target target = TargetManager.getTarget(newURI);
                            
                            if (oldTarget != null) {
                                // Both UI steps are deferred with invokeWhenUIReady until the
                                // window system is ready.
                                WindowManager.getDefault().invokeWhenUIReady(new Runnable() {

                                    @Override
                                    public void run() {
                                        NBIntegrationUtils.closeAsProject(oldTarget);
                                    }
                                });
                            }
                            
                            
                            if (target != null) {
                                WindowManager.getDefault().invokeWhenUIReady(new Runnable() {

                                    @Override
                                    public void run() {
                                        NBIntegrationUtils.openAsProject(target);
                                    }
                                });
                            }

                            return;
                        } else if (propertyName.equals("rundir-ch")) { // NOI18N
                            // Each of the three setting events carries only its own new value; the
                            // other two stay at "" or the empty map in the BinaryImpl built below.
                            runDir = (String) newValue;
                        } else if (propertyName.equals("runargs-ch")) { // NOI18N
                            args = (String) newValue;
                        } else if (propertyName.equals("envvars-ch")) { // NOI18N
                            // The cast checks only that the value is a Map; its key and value
                            // types are not verified.
                            env = (Map<String, String>) newValue;
                        } else {
                            // An unrecognized property name trips the CND assertion and returns,
                            // so no target is updated.
                            CndUtils.assertTrue(false, "unknown option change"); // NOI18N
                            return;
                        }

                        // Builds a Binary from the session host, the session target path and the
                        // changed setting, then turns it into the URI that TargetManager is
                        // updated with.
                        BinaryImpl binary = new BinaryImpl(ns.getSessionHost(), ns.getTarget(), args, runDir, env);
                        URI binaryURI = BinaryUtils.toURI(binary);
                        
                        String coreFile = null;
                        // A core file recorded in the core session's NativeDebuggerInfo takes
                        // precedence; the session's own corefile is used only when no such info is
                        // found.
                        NativeDebuggerInfo nativeDebuggerInfo = ns.coreSession().lookupFirst(null, NativeDebuggerInfo.class);
                        
                        if (nativeDebuggerInfo != null) {
                            coreFile = nativeDebuggerInfo.getCorefile();
                        } else {
                            coreFile = ns.getCorefile();
                        }
                        
                        if (coreFile != null) {
                            binaryURI = CorefileUtils.addCorefileInfo(binaryURI, coreFile);
                        }
                        
                        TargetManager.updateTarget(binaryURI);
                    }
                });
    }
    
    /**
     * Binary with final fields that carries session settings into BinaryUtils.toURI; only the host
     * gets a default, "localhost" when null.
     */
    private static class BinaryImpl implements Binary {

        private final String host;
        private final String path;
        private final String args;
        private final String workDir;
        private final Map<String, String> env;

        public BinaryImpl(String host, String path, String args, String workDir, Map<String, String> env) {
            this.host = host != null ? host : "localhost";
            this.path = path;
            this.args = args;
            this.workDir = workDir;
            this.env = env;
        }

        @Override
        public String getHost() {
            return host;
        }

        @Override
        public String getPath() {
            return path;
        }

        @Override
        public String getArguments() {
            return args;
        }

        @Override
        public String getWorkingDirectory() {
            return workDir;
        }

        public Map<String, String> getEnvironment() {
            return env;
        }

        @Override
        public String toString() {
            return path;
        }
    }
}
