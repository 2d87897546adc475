/*
 * Runs native debugging for a target described by a Lookup in three ways: step-into, full debug,
 * and attach to a running process. Each way builds a DebugTarget from the lookup's debug command,
 * core file or process artifact, and copies in per-engine debugger profiles. It then picks an
 * engine through DebugConfigurationImpl and hands the target to NativeDebuggerManager on the Swing
 * event thread, after a hop through RequestProcessor. Each entry point fires its BEFORE event at
 * once and its AFTER event once the manager call returns. Step-into and debug runs are recorded in
 * an action-history manager built lazily from configuration state managers, and getLookup exposes
 * that history together with save, forget and load hooks.
 */
package com.oracle.tools.ide.projectless.debug.impl;

import com.oracle.tools.ide.projectless.api.Configuration;
import com.oracle.tools.ide.projectless.api.ProcessArtifact;
import com.oracle.tools.ide.projectless.api.persistence.Loader;
import com.oracle.tools.ide.projectless.api.persistence.Saver;
import com.oracle.tools.ide.projectless.api.run.RunConfiguration;
import com.oracle.tools.ide.projectless.debug.api.CorefileArtifact;
import com.oracle.tools.ide.projectless.debug.api.DebugConfiguration;
import com.oracle.tools.ide.projectless.debug.api.DebugExecutor;
import com.oracle.tools.ide.projectless.debug.impl.api.DebuggerConfigurationPL;
import com.oracle.tools.ide.projectless.debug.impl.api.DebuggerEnginePL;
import com.oracle.tools.ide.projectless.debug.impl.api.DebuggerEngineProvider;
import com.oracle.tools.ide.projectless.debug.impl.utils.DebuggerCommonIntegrationUtils;
import com.oracle.tools.ide.projectless.utils.Binary;
import com.oracle.tools.ide.projectless.utils.ExecutorHelper;
import com.oracle.tools.ide.projectless.utils.IOUtils;
import com.oracle.tools.ide.projectless.utils.RemoteUtils;
import com.oracle.tools.ide.projectless.utils.history.ActionHistoryManager;
import com.oracle.tools.ide.projectless.utils.history.ActionHistoryProvider;
import com.oracle.tools.ide.projectless.utils.history.CompositeStateManager;
import com.oracle.tools.ide.projectless.utils.history.GlobalHistoryManager;
import com.oracle.tools.ide.projectless.utils.history.StateManager;

import java.awt.event.ActionEvent;
import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;

import org.netbeans.api.progress.BaseProgressUtils;
import org.netbeans.modules.cnd.debugger.common2.debugger.NativeDebuggerManager;
import org.netbeans.modules.cnd.debugger.common2.debugger.NativeSession;
import org.netbeans.modules.cnd.debugger.common2.debugger.api.EngineTypeManager;
import org.netbeans.modules.cnd.debugger.common2.debugger.debugtarget.DebugTarget;
import org.netbeans.modules.cnd.debugger.common2.debugger.debugtarget.DebugTargetList;
import org.netbeans.modules.cnd.debugger.common2.debugger.options.DbgProfile;
import org.netbeans.modules.cnd.makeproject.api.configurations.DevelopmentHostConfiguration;
import org.netbeans.modules.cnd.makeproject.api.configurations.MakeConfiguration;
import org.netbeans.modules.cnd.utils.CndPathUtilities;
import org.netbeans.modules.cnd.utils.FSPath;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.netbeans.modules.remote.spi.FileSystemProvider;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.lookup.Lookups;
import org.openide.windows.InputOutput;

/**
 * The target lookup passed to the constructor is held by the ExecutorHelper superclass and read
 * back through getTargetLookup(); each step below queries it afresh, so objects added to the
 * lookup later are still seen.
 */
public final class DebugExecutorImpl extends ExecutorHelper implements DebugExecutor {


    /**
     * Category under which the history manager is registered with GlobalHistoryManager.
     */
    public static final String DEBUG_HISTORY_CATEGORY = "debug.category"; //NOI18N
    /**
     * The same prefix is passed to save, forget and load, so all three address the same stored
     * history for a location.
     */
    private final String DEBUG_HISTORY_STORAGE_FILE_PREFIX = "debug.executor"; //NOI18N

    /**
     * Stays null until initActionHistoryManager finds at least one state manager; stepInto, debug
     * and the Loader create it on demand, and every use checks it for null first.
     */
    private ActionHistoryManager ahm = null;
    /**
     * initActions creates each action once and then reuses it, so getActions always returns the
     * same instances; getHistory depends on this because it compares its base argument with
     * debugAction.
     */
    private Action stepIntoAction = null;
    private Action debugAction = null;
    private Action attachAction = null;

    /**
     * Used to pick the file system for working directories, to read host info and to build each
     * target's DevelopmentHostConfiguration.
     */
    private final ExecutionEnvironment executionEnvironment;

    DebugExecutorImpl(Lookup targetLookup, ExecutionEnvironment env) {
        super(targetLookup);
        this.executionEnvironment = env;
    }

    /**
     * Collects the StateManager of each debug or run configuration in the lookup, skipping other
     * configuration kinds and any without one. When at least one is found, ahm is replaced by a
     * new manager, which happens again on every Loader.load call.
     */
    private void initActionHistoryManager() {

        List<StateManager> stateManagersList = new ArrayList<StateManager>();

        for (Configuration cfg : getTargetLookup().lookupAll(Configuration.class)) {
            if (!(cfg instanceof DebugConfiguration || cfg instanceof RunConfiguration)) {
                continue;
            }
            StateManager stateManager = cfg.getLookup().lookup(StateManager.class);
            if (stateManager != null) {
                stateManagersList.add(stateManager);
            }
        }
        // An empty list gives an empty array, for which createActionHistoryManager returns without
        // creating a manager.
        createActionHistoryManager(stateManagersList.toArray(new StateManager[0]));
    }

    void update(URI newTargetURI) {
    }

    /**
     * Each action is built only while its field is still null, so repeated calls from getActions
     * and createActionHistoryManager keep the same action objects.
     */
    private void  initActions() {
        if (stepIntoAction == null) {
            stepIntoAction = new AbstractAction() {
                @Override
                public Object getValue(String key) {
                    // Only the NAME key is answered; every other key yields null.
                    if (key.equals(Action.NAME)) {
                        return NbBundle.getMessage(DebugExecutorImpl.class, "STEPINTO_ACTION");
                    }
                    return null;
                }

                @Override
                public boolean isEnabled() {
                    return true;
                }

                @Override
                public void actionPerformed(ActionEvent ae) {
                    String title = NbBundle.getMessage(UserAttachActionImpl.class, "PROGRESS_PREPARE_TARGET_DEBUG"); //NOI18N

                    Runnable longTask = new Runnable() {
                        @Override
                        public void run() {
                            stepInto();
                        }
                    };
                     // The long task runs while a progress dialog with this title is shown.
                     // stepInto only posts the debugger start for later on the event thread, so
                     // the dialog does not wait for the session itself.
                     BaseProgressUtils.showProgressDialogAndRun(longTask, title);
                }
            };
        }
        if (debugAction == null) {
            debugAction = new AbstractAction() {
                @Override
                public Object getValue(String key) {
                    if (key.equals(Action.NAME)) {
                        return NbBundle.getMessage(DebugExecutorImpl.class, "DEBUG_ACTION");
                    }
                    return null;
                }

                @Override
                public boolean isEnabled() {
                    return true;
                }

                @Override
                public void actionPerformed(ActionEvent ae) {
                    String title = NbBundle.getMessage(UserAttachActionImpl.class, "PROGRESS_PREPARE_TARGET_DEBUG"); //NOI18N

                    Runnable longTask = new Runnable() {
                        @Override
                        public void run() {
                            // Passing false for loadOnly makes debug call debugTarget with true as
                            // its second argument.
                            debug(false);
                        }
                    };
                     BaseProgressUtils.showProgressDialogAndRun(longTask, title);

                }
            };
        }
        if (attachAction == null) {
            attachAction = new AbstractAction() {
                @Override
                public Object getValue(String key) {
                    if (key.equals(Action.NAME)) {
                        return NbBundle.getMessage(DebugExecutorImpl.class, "ATTACH_ACTION"); // NOI18N
                    }
                    return null;
                }

                @Override
                public boolean isEnabled() {
                    // Disabled when there is no process artifact, or when an existing native
                    // debugger session already has the process's pid, so the same process is not
                    // offered for attaching twice.
                    ProcessArtifact process = getTargetLookup().lookup(ProcessArtifact.class);
                    if (process == null) {
                        return false;
                    }
                    int pid = process.getPID(false);
                    for (NativeSession s : NativeDebuggerManager.get().getSessions()) {
                        if (s.getPid() == pid) {
                            return false;
                        }
                    }
                    return true;
                }

                @Override
                public void actionPerformed(ActionEvent ae) {
                    String title = NbBundle.getMessage(UserAttachActionImpl.class, "PROGRESS_PREPARE_TARGET"); //NOI18N

                    Runnable longTask = new Runnable() {
                        @Override
                        public void run() {
                            // true makes attach refresh the process pid first and stop with a
                            // message if that fails.
                            DebugExecutorImpl.this.attach(true);
                        }
                    };
                     BaseProgressUtils.showProgressDialogAndRun(longTask, title);
                }
            };

        }
    }

    /**
     * Returns without touching ahm when no managers are given or any of them is null. A single
     * manager is used directly. Several are wrapped in a CompositeStateManager named through
     * DebugExecutorStateDisplayNameProvider; for example, a debug configuration and a run
     * configuration that each supply a state manager give two managers and so a composite.
     */
    private void createActionHistoryManager(StateManager... managers) {

        if (managers.length == 0) {
            return;
        }

        for (int i = 0; i < managers.length; i++) {
            if (managers[i] == null) {
                return;
            }
        }

        StateManager sm = null;

        if (managers.length == 1) {
            sm = managers[0];
        } else {
            sm = new CompositeStateManager(new DebugExecutorStateDisplayNameProvider(), managers);
        }

        // Replaying a history entry maps the saved context back to an action. Only the step-into
        // and debug contexts passed to saveHistory are recognized; any other context does nothing.
        ahm = GlobalHistoryManager.createActionHistoryManager(sm, new ActionHistoryManager.RunAction() {

            @Override
            public void run(Object context) {
                if (context.equals(DebuggerConfigurationPL.STEPINTO_CONTEXT)) {
                    // Replay calls stepInto and debug directly, without the progress dialog the
                    // actions use.
                    stepInto();
                }
                if (context.equals(DebuggerConfigurationPL.DEBUG_CONTEXT)) {
                    debug(false);
                }
            }
        }, DEBUG_HISTORY_CATEGORY);

        // Ensures debugAction exists as soon as ahm does, so getHistory's comparison against it
        // can match.
        initActions();
    }

    @Override
    public Collection<Action> getActions() {
        initActions();
        // Fixed order: step into, debug, attach.
        return Arrays.asList(new Action[] {stepIntoAction, debugAction, attachAction});
    }

    /**
     * Needs a debug command from the lookup or a core file artifact. With neither, it prompts for
     * a command line, reports an error and stops if none is given, and otherwise stores the
     * entered path and arguments in every DebuggerConfigurationPL so later calls find a command. A
     * command leads to a target built from it, which either debugs a core file that is also
     * present or starts the program. With only a core file, it builds the target from the core's
     * directory and selects the "dbx" engine.
     */
    public void stepInto() {
        notifyListeners(BEFORE_STEPINTO_EVENT);
        Binary command = DebuggerCommonIntegrationUtils.getDebugCommand(getTargetLookup(), executionEnvironment);
        CorefileArtifact corefile = getTargetLookup().lookup(CorefileArtifact.class);
        // ask for executable.
        if (command == null && corefile == null) {
            command = askForExecutable();
            if (command == null) {
                NativeDebuggerManager.error(NbBundle.getMessage(this.getClass(), "NothingToDebugMessage")); // NOI18N
                return;
            }
            Collection<? extends DebuggerConfigurationPL> debugConfigurations = getTargetLookup().lookupAll(DebuggerConfigurationPL.class);
            for (DebuggerConfigurationPL debugConfiguration : debugConfigurations) {
                // Path and arguments are joined with one space; for example, path /usr/bin/app and
                // arguments -v give "/usr/bin/app -v".
                debugConfiguration.setDebugCommand(command.getPath() + " " + command.getArguments()); //NOI18N
            }
        }

        // save action history
        if (ahm == null) {
            initActionHistoryManager();
        }
        // ahm can still be null here if no state managers were found, since
        // createActionHistoryManager returns early in that case; then no history is kept.
        if (ahm != null) {
            // History is saved before the target is built, so the entry stays even if a later step
            // returns early.
            ahm.saveHistory(DebuggerConfigurationPL.STEPINTO_CONTEXT);
        }

        // support as single path as well as  multiple
        String[] availableDebuggerConfiguration = DebuggerEngineProvider.getAvailableDebuggerConfiguration();

        MakeConfiguration configuration = getTargetLookup().lookup(MakeConfiguration.class);
        if (command != null) {
            // The working directory is resolved on the execution environment's file system, not on
            // the local one.
            FSPath fsPath = new FSPath(FileSystemProvider.getFileSystem(executionEnvironment), command.getWorkingDirectory());
            String host = command.getHost();
            final DebugTarget target = new DebugTarget(configuration);
            target.setExecutable(command.getPath());
            target.setUnparsedArgs(command.getArguments());
            target.setHostName(host);
            target.getConfig().setBaseFSPath(fsPath);
            target.getConfig().setDevelopmentHost(new DevelopmentHostConfiguration(executionEnvironment));

            DebugTargetList list = getTargetLookup().lookup(DebugTargetList.class);
            // The target is recorded in the lookup's DebugTargetList before the debugger starts.
            list.addRecord(target);
            Collection<? extends DebuggerConfigurationPL> lookupAll = getTargetLookup().lookupAll(DebuggerConfigurationPL.class);
            // For each available engine, every DebuggerConfigurationPL with the same ID assigns
            // its profile into the target's profile for that engine; configurations matching no
            // available ID are ignored.
            for (String debuggerID : availableDebuggerConfiguration) {
                DbgProfile dbgProfile = target.getDbgProfile(EngineTypeManager.getEngineTypeByID(debuggerID));
                for(DebuggerConfigurationPL debuggerConfiguration: lookupAll) {
                    if (debuggerConfiguration.getDebuggerID().equals(debuggerID)) {
                        dbgProfile.assign(debuggerConfiguration.getDebuggerProfile());
                    }
                }
            }

            // The output holder key is host, a colon and the executable path, for example
            // "myhost:/usr/bin/app".
            final InputOutput io = IOUtils.getIOHolder(getTargetLookup(), host + ":" + command.getPath()).getIO(); //NOI18N

            RunConfiguration conf = getTargetLookup().lookup(RunConfiguration.class);
            // The console type comes from the run configuration, converted to its legacy form.
            target.getRunProfile().getConsoleType().setValue(IOUtils.getLegacyConsoleType(conf));

            // A null descriptor keeps whatever engine DebugConfigurationImpl currently has
            // selected.
            if (!assignDebugger(target, null, true)) {
                return;
            }
            final NativeDebuggerManager manager = NativeDebuggerManager.get();
            manager.setAction(2);
            // With both a command and a core file, the posted task only calls debugCore; in this
            // branch no default listener is registered and AFTER_STEPINTO_EVENT is not fired.
            if (corefile != null) {
                target.setCorefile(corefile.getLocation().getPath());

                // The work is posted to RequestProcessor and then to invokeLater, so the manager
                // call runs on the Swing event thread after the current caller has returned.
                RequestProcessor.getDefault().post(new Runnable() {

                    @Override
                    public void run() {
                        final NativeDebuggerManager manager = NativeDebuggerManager.get();
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                manager.debugCore(target);
                            }
                        });
                    }
                });
            } else {

                RequestProcessor.getDefault().post(new Runnable() {

                    @Override
                    public void run() {
                        final NativeDebuggerManager manager = NativeDebuggerManager.get();
                        SwingUtilities.invokeLater(new Runnable() {

                            @Override
                            public void run() {
                                manager.debugTarget(target, false, false, io);
                                DebuggerCommonIntegrationUtils.registerDefaultListener();
                                // Fires after debugTarget returns on the event thread, once the
                                // default listener is registered.
                                DebugExecutorImpl.this.notifyListeners(AFTER_STEPINTO_EVENT);
                            }
                        });
                    }
                });
            }
        } else {
            // With a core file alone, the base path is the core's directory, so /var/cores/core.42
            // gives /var/cores. The host comes from the execution environment because there is no
            // command to supply it.
            FSPath fsPath = new FSPath(FileSystemProvider.getFileSystem(executionEnvironment), CndPathUtilities.getDirName(corefile.getLocation().getPath()));
            String host = RemoteUtils.getHostInfo(executionEnvironment);
            final DebugTarget target = new DebugTarget(configuration);
            target.setHostName(host);
            target.getConfig().setBaseFSPath(fsPath);
            target.getConfig().setDevelopmentHost(new DevelopmentHostConfiguration(executionEnvironment));
            DebugTargetList list = getTargetLookup().lookup(DebugTargetList.class);
            list.addRecord(target);

            for (String debuggerID : availableDebuggerConfiguration) {
                DbgProfile dbgProfile = target.getDbgProfile(EngineTypeManager.getEngineTypeByID(debuggerID));
                Collection<? extends DebuggerConfigurationPL> lookupAll = getTargetLookup().lookupAll(DebuggerConfigurationPL.class);
                for(DebuggerConfigurationPL debuggerConfiguration: lookupAll) {
                    if (debuggerConfiguration.getDebuggerID().equals(debuggerID)) {
                        dbgProfile.assign(debuggerConfiguration.getDebuggerProfile());
                    }
                }
            }

            // The engine looked up by the "dbx" ID is set on DebugConfigurationImpl before its
            // tool's engine type is copied into the target.
            if (!assignDebugger(target, DebuggerEngineProvider.getDebuggerEnginePL("dbx"), false)) { //NOI18N
                return;
            }

            RequestProcessor.getDefault().post(new Runnable() {

                @Override
                public void run() {
                    final NativeDebuggerManager manager = NativeDebuggerManager.get();
                    SwingUtilities.invokeLater(new Runnable() {

                        @Override
                        public void run() {
                            // Here setAction and setCorefile run inside the event-thread task,
                            // whereas the command branch sets them before posting.
                            manager.setAction(2);
                            target.setCorefile(corefile.getLocation().getPath());
                            manager.debugCore(target);
                            DebuggerCommonIntegrationUtils.registerDefaultListener();
                            DebugExecutorImpl.this.notifyListeners(AFTER_STEPINTO_EVENT);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void debug(final boolean loadOnly) {

        String[] availableDebuggerConfiguration = DebuggerEngineProvider.getAvailableDebuggerConfiguration();

        notifyListeners(BEFORE_DEBUG_EVENT);

        Binary debugCommand = DebuggerCommonIntegrationUtils.getDebugCommand(getTargetLookup(), executionEnvironment);
        final CorefileArtifact corefile = getTargetLookup().lookup(CorefileArtifact.class);
        // corefile and list are final because the posted task captures them.
        final DebugTargetList list = getTargetLookup().lookup(DebugTargetList.class);
        // ask for executable.
        if (debugCommand == null && corefile == null) {
            debugCommand = askForExecutable();
            if (debugCommand == null) {
                NativeDebuggerManager.error(NbBundle.getMessage(this.getClass(), "NothingToDebugMessage")); // NOI18N
                return;
            }
            Collection<? extends DebuggerConfigurationPL> debuggerConfigurations = getTargetLookup().lookupAll(DebuggerConfigurationPL.class);
            for (DebuggerConfigurationPL debuggerConfiguration : debuggerConfigurations) {
                debuggerConfiguration.setDebugCommand(debugCommand.getPath() + " " + debugCommand.getArguments()); //NOI18N
            }
        }

        // save action history
        if (ahm == null) {
            initActionHistoryManager();
        }
        if (ahm != null) {
            ahm.saveHistory(DebuggerConfigurationPL.DEBUG_CONTEXT);
        }

        // A final copy is needed for capture, since debugCommand may be reassigned by the prompt
        // above.
        final Binary command = debugCommand;
        final MakeConfiguration configuration = getTargetLookup().lookup(MakeConfiguration.class);
        RequestProcessor.getDefault().post(new Runnable() {
            @Override
            public void run() {
                final NativeDebuggerManager manager = NativeDebuggerManager.get();
                SwingUtilities.invokeLater(new Runnable() {

                    @Override
                    public void run() {

                        // When command is null, the earlier check guarantees corefile is set,
                        // because a null prompt result returns before this point.
                        if (command != null) {
                            FSPath fsPath = new FSPath(FileSystemProvider.getFileSystem(executionEnvironment), command.getWorkingDirectory());
                            String host = command.getHost();
                            final DebugTarget target = new DebugTarget(configuration);
                            target.setExecutable(command.getPath());
                            target.setUnparsedArgs(command.getArguments());
                            target.setHostName(host);
                            target.getConfig().setBaseFSPath(fsPath);
                            target.getConfig().setDevelopmentHost(new DevelopmentHostConfiguration(executionEnvironment));
                            list.addRecord(target);

                            for (String debuggerID : availableDebuggerConfiguration) {
                                DbgProfile dbgProfile = target.getDbgProfile(EngineTypeManager.getEngineTypeByID(debuggerID));

                                Collection<? extends DebuggerConfigurationPL> lookupAll = getTargetLookup().lookupAll(DebuggerConfigurationPL.class);
                                for(DebuggerConfigurationPL debuggerConfiguration: lookupAll) {
                                    if (debuggerConfiguration.getDebuggerID().equals(debuggerID)) {
                                        dbgProfile.assign(debuggerConfiguration.getDebuggerProfile());
                                    }
                                }

                            }

                            final InputOutput io = IOUtils.getIOHolder(getTargetLookup(), host + ":" + command.getPath()).getIO(); //NOI18N

                            RunConfiguration conf = getTargetLookup().lookup(RunConfiguration.class);
                            target.getRunProfile().getConsoleType().setValue(IOUtils.getLegacyConsoleType(conf));

                            // A false result leaves the event-thread task, skipping listener
                            // registration and AFTER_DEBUG_EVENT.
                            if (!assignDebugger(target, null, false)) {
                                return;
                            }

                            // A command together with a core file debugs the core using the
                            // command's executable; otherwise the program is started.
                            if (corefile != null) {
                                target.setCorefile(corefile.getLocation().getPath());
                                manager.debugCore(target);
                            } else {
                                manager.debugTarget(target, !loadOnly, false, io);
                            }

                        } else {
                            if (corefile != null) {
                                FSPath fsPath = new FSPath(FileSystemProvider.getFileSystem(executionEnvironment), CndPathUtilities.getDirName(corefile.getLocation().getPath()));
                                String host = RemoteUtils.getHostInfo(executionEnvironment);
                                final DebugTarget target = new DebugTarget(configuration);
                                target.setHostName(host);
                                target.getConfig().setBaseFSPath(fsPath);
                                target.getConfig().setDevelopmentHost(new DevelopmentHostConfiguration(executionEnvironment));
                                list.addRecord(target);

                                for (String debuggerID : availableDebuggerConfiguration) {
                                    DbgProfile dbgProfile = target.getDbgProfile(EngineTypeManager.getEngineTypeByID(debuggerID));
                                    Collection<? extends DebuggerConfigurationPL> lookupAll = getTargetLookup().lookupAll(DebuggerConfigurationPL.class);
                                    for(DebuggerConfigurationPL debuggerConfiguration: lookupAll) {
                                        if (debuggerConfiguration.getDebuggerID().equals(debuggerID)) {
                                            dbgProfile.assign(debuggerConfiguration.getDebuggerProfile());
                                        }
                                    }
                                }

                                // A core file alone selects the "dbx" engine, as in stepInto.
                                if (!assignDebugger(target, DebuggerEngineProvider.getDebuggerEnginePL("dbx"), false)) { //NOI18N
                                    return;
                                }


                                target.setCorefile(corefile.getLocation().getPath());
                                manager.debugCore(target);

                            }
                        }
                        // Reached after either branch, whether the program was started or a core
                        // was loaded.
                        DebuggerCommonIntegrationUtils.registerDefaultListener();
                        DebugExecutorImpl.this.notifyListeners(AFTER_DEBUG_EVENT);
                    }
                });
            }
        });
    }

    @Override
    public void attach() {
        attach (false);
    }

    /**
     * Requires a ProcessArtifact in the lookup. When recheckPID is true, the pid is refreshed
     * first. A null binary location leaves the executable path and base directory as empty
     * strings.
     */
    public void attach(boolean recheckPID) {
        notifyListeners(BEFORE_ATTACH_EVENT);

        ProcessArtifact process = getTargetLookup().lookup(ProcessArtifact.class);
        if (recheckPID) {
            // On failure the message shows the old pid and nothing is attached;
            // BEFORE_ATTACH_EVENT has already fired but AFTER_ATTACH_EVENT will not.
            if (!process.updatePID()) {
                NotifyDescriptor.Message message = new NotifyDescriptor.Message(NbBundle.getMessage(DebugExecutorImpl.class,
                        "NO_SUCH_PROCESS_MESSAGE", String.valueOf(process.getPID(false))));
                DialogDisplayer.getDefault().notify(message);
                return;
            }
        }

        URI binaryLocation = process.getBinaryLocation();
        String binaryPath = "";
        String dir = "";
        if(binaryLocation != null) {
            binaryPath = binaryLocation.getPath();
            // The base directory is the binary's parent, so /opt/app/bin/server gives
            // /opt/app/bin.
            dir = CndPathUtilities.getDirName(binaryPath);
        }
        FSPath fsPath = new FSPath(FileSystemProvider.getFileSystem(executionEnvironment), dir);

        String host = RemoteUtils.getHostInfo(executionEnvironment);
        MakeConfiguration configuration = getTargetLookup().lookup(MakeConfiguration.class);
        final DebugTarget target = new DebugTarget(configuration);
        target.setPid(process.getPID(false));
        target.setExecutable(binaryPath);
        target.setHostName(host);
        target.setProjectMode(DebugTarget.ProjectMode.NO_PROJECT); // Don't add this as a new project.
        target.getConfig().setBaseFSPath(fsPath);
        target.getConfig().setDevelopmentHost(new DevelopmentHostConfiguration(executionEnvironment));

        String[] availableDebuggerConfiguration = DebuggerEngineProvider.getAvailableDebuggerConfiguration();

        // Copies matching per-engine profiles, the same way as in stepInto and debug.
        for (String debuggerID : availableDebuggerConfiguration) {
            DbgProfile dbgProfile = target.getDbgProfile(EngineTypeManager.getEngineTypeByID(debuggerID));

            Collection<? extends DebuggerConfigurationPL> lookupAll = getTargetLookup().lookupAll(DebuggerConfigurationPL.class);
            for(DebuggerConfigurationPL debuggerConfiguration: lookupAll) {
                if (debuggerConfiguration.getDebuggerID().equals(debuggerID)) {
                    dbgProfile.assign(debuggerConfiguration.getDebuggerProfile());
                }
            }
        }

        if (!assignDebugger(target, null, true)) {
            return;
        }

        // The manager's attach runs on the event thread, followed by listener registration and
        // AFTER_ATTACH_EVENT.
        RequestProcessor.getDefault().post(new Runnable() {

            @Override
            public void run() {
                final NativeDebuggerManager manager = NativeDebuggerManager.get();
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        manager.attach(target);
                        DebuggerCommonIntegrationUtils.registerDefaultListener();
                        DebugExecutorImpl.this.notifyListeners(AFTER_ATTACH_EVENT);
                    }
                });
            }
        });
    }

    /**
     * Looks up DebugConfigurationImpl, optionally replaces its engine with descriptor, then copies
     * the engine type and compiler set of its debugger tool into the target. Every path in this
     * body returns true.
     */
    private boolean assignDebugger(DebugTarget target, DebuggerEnginePL descriptor, boolean fallback) {

        // Looked up by the concrete class because the cast below needs DebugConfigurationImpl.
        DebugConfiguration conf = getTargetLookup().lookup(DebugConfigurationImpl.class);

        if (descriptor != null) {
            ((DebugConfigurationImpl)conf).setDebuggerEngine(descriptor);
        }

        DebugConfigurationImpl.DebuggerToolWrapper debuggingTool = ((DebugConfigurationImpl)conf).getDebuggerTool();

        target.setEngine(debuggingTool.getEngineType());
        target.setCompilerSet(debuggingTool.getCompilerSet());
        return true;

    }

    /**
     * Same lookup and cast as assignDebugger, returning the tool without changing the engine.
     */
    private DebugConfigurationImpl.DebuggerToolWrapper getDebuggingTool() {
        DebugConfiguration conf = getTargetLookup().lookup(DebugConfigurationImpl.class);
        return ((DebugConfigurationImpl)conf).getDebuggerTool();
    }

    /**
     * Shows an input dialog for a command line. Returns null when the dialog is not confirmed or
     * the trimmed input is empty; otherwise the text is parsed into a Binary for this environment.
     */
    private Binary askForExecutable() {
        NotifyDescriptor.InputLine d = new NotifyDescriptor.InputLine(
                NbBundle.getMessage(DebugExecutorImpl.class, "RUN_COMMAND"),
                NbBundle.getMessage(DebugExecutorImpl.class, "ASK_RUN_COMMAND"));

        // Cancelling or closing the dialog yields null.
        if (DialogDisplayer.getDefault().notify(d) != NotifyDescriptor.OK_OPTION) {
            return null;
        }
        // Input made only of whitespace trims to empty and yields null.
        String input = d.getInputText().trim();
        if (input.length() > 0) {
            return DebuggerCommonIntegrationUtils.createExecutable(getTargetLookup(), executionEnvironment, input);
        } else {
            return null;
        }
    }

    @Override
    public void execute(String command) {
        // NO OP
    }

    /**
     * Names a composite history state after the first state that is not a DebugConfigurationState,
     * so an entry is shown by its run settings rather than its debugger settings. For example, a
     * debug state followed by a run state takes the run state's name; a list with only debug
     * states, or an empty list, gives "".
     */
    public static final class DebugExecutorStateDisplayNameProvider implements CompositeStateManager.CompositeStateDisplayNameProvider, Serializable {

        private static final long serialVersionUID = 1;

        @Override
        public String getDisplayName(List<StateManager.State> states) {
            if (!states.isEmpty()) {
                for (StateManager.State state : states) {
                    if (!(state instanceof DebugConfigurationImpl.DebugConfigurationState)) {
                        return state.getDisplayName();
                    }
                }
            }
            return "";
        }

        @Override
        public String getFullDisplayName(List<StateManager.State> states) {
            // Picks the state the same way as getDisplayName, but returns its full display name.
            if (!states.isEmpty()) {
                for (StateManager.State state : states) {
                    if (!(state instanceof DebugConfigurationImpl.DebugConfigurationState)) {
                        return state.getFullDisplayName();
                    }
                }
            }
            return "";
        }
    }

    @Override
    public Lookup getLookup() {
        // A new fixed lookup is built on each call; its three objects read ahm when used, not when
        // created, so they see a manager created later.
        return Lookups.fixed(new Object[]{new ActionHistoryProvider() {

            public Collection<Action> getHistory(Action base, Object... helpers) {
                // Only debugAction has a history. A single String helper selects ahm's
                // getHistory(String) variant; any other helpers return the full history.
                if (base.equals(debugAction) && ahm != null) {
                    if (helpers.length == 1 && helpers[0] instanceof String) {
                        return Collections.unmodifiableSortedSet(ahm.getHistory((String) helpers[0]));
                    }
                    return Collections.unmodifiableSortedSet(ahm.getHistory());
                }

                // Other actions, or a missing manager, get an empty collection.
                return Collections.EMPTY_LIST;
            }
        }, new Saver() {

            @Override
            public void save(URI location) {
                // Saving and forgetting do nothing until a history manager exists.
                if (ahm != null) {
                    ahm.save(location, DEBUG_HISTORY_STORAGE_FILE_PREFIX);

                }
            }

            @Override
            public void forget(URI location) {
                if (ahm != null) {
                    ahm.forget(location, DEBUG_HISTORY_STORAGE_FILE_PREFIX);
                }
            }
        },new Loader() {
            @Override
            public void load(URI location) {
                // Rebuilds the manager from the current configurations before loading, so a
                // location's history can be loaded even if no step-into or debug has run yet.
                initActionHistoryManager();
                if (ahm != null) {
                    ahm.load(location, DEBUG_HISTORY_STORAGE_FILE_PREFIX);
                }
            }
        }});
    }
}
