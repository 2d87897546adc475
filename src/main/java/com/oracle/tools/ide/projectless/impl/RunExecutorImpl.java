/*
 * Runs the executable binary found in the target lookup. When the run configuration is a
 * RunConfigurationImpl, it runs through the NetBeans native execution service; otherwise it uses a
 * plain ProcessBuilder and copies its output into an output window. execute() saves action history
 * and builds a Runnable for one of the two paths. It posts that Runnable to a shared request
 * processor when called on the Swing event thread, and runs it inline otherwise. Only the native
 * path stores its Future in executorTask, which cancel() and RunActionItem.isRunning() read. The
 * lazily built action history manager is shared by execute, the history provider, the saver and
 * the loader.
 */
package com.oracle.tools.ide.projectless.impl;

import com.oracle.tools.ide.projectless.api.BinaryArtifact;
import com.oracle.tools.ide.projectless.api.persistence.Loader;
import com.oracle.tools.ide.projectless.api.persistence.Saver;
import com.oracle.tools.ide.projectless.api.run.RunConfiguration;
import com.oracle.tools.ide.projectless.api.run.RunExecutor;
import com.oracle.tools.ide.projectless.utils.ExecutorHelper;
import com.oracle.tools.ide.projectless.utils.IOUtils;
import com.oracle.tools.ide.projectless.utils.history.ActionHistoryManager;
import com.oracle.tools.ide.projectless.utils.history.ActionHistoryProvider;
import com.oracle.tools.ide.projectless.utils.history.GlobalHistoryManager;
import com.oracle.tools.ide.projectless.utils.history.StateManager;

import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.netbeans.modules.nativeexecution.api.NativeProcess;
import org.netbeans.modules.nativeexecution.api.NativeProcessBuilder;
import org.netbeans.modules.nativeexecution.api.NativeProcessChangeEvent;
import org.netbeans.modules.nativeexecution.api.execution.NativeExecutionDescriptor;
import org.netbeans.modules.nativeexecution.api.execution.NativeExecutionService;
import org.netbeans.modules.nativeexecution.api.execution.PostMessageDisplayer;
import org.netbeans.modules.nativeexecution.api.util.ExternalTerminalProvider;
import org.netbeans.modules.nativeexecution.api.util.ProcessUtils;
import org.netbeans.spi.project.ui.support.BuildExecutionSupport;
import org.openide.filesystems.FileObject;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.lookup.Lookups;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;

final class RunExecutorImpl extends ExecutorHelper implements RunExecutor {

    /**
     * Prefix passed to the history manager's save, forget and load calls, so stored run history is
     * keyed by this prefix together with the location URI.
     */
    private final String EXECUTION_HISTORY_STORAGE_FILE_PREFIX = "run.executor";
    /**
     * Created lazily by initActionHistoryManager. It stays null while the target has no
     * RunConfiguration or the configuration has no StateManager, so every user checks for null.
     */
    private ActionHistoryManager ahm = null;
    /**
     * Static, so all instances share it; at most two run or cancel tasks proceed at the same time.
     */
    private static final RequestProcessor RP = new RequestProcessor("ProjectLess.run", 2);
    /**
     * Volatile because the runner thread writes it while cancel's task and isRunning read it from
     * other threads. Only the native path assigns it, and it holds the most recent run's future.
     */
    private volatile Future<Integer> executorTask;
    /**
     * Host on which the native path starts the process and looks up external terminals.
     */
    private final ExecutionEnvironment executionEnvironment;

    /*package*/
    RunExecutorImpl(Lookup targetLookup, ExecutionEnvironment env) {
        super(targetLookup);
        this.executionEnvironment = env;
    }

    /**
     * Only the first call that finds a StateManager creates the manager; later calls do nothing.
     * Its RunAction ignores the context argument and calls execute() again, so replaying history
     * uses the current lookup contents.
     */
    private void initActionHistoryManager() {
        if (ahm == null) {
            final RunConfiguration configuration = getTargetLookup().lookup(RunConfiguration.class);
            if (configuration != null) {
                StateManager sm = configuration.getLookup().lookup(StateManager.class);
                if (sm != null) {
                    ahm = GlobalHistoryManager.createActionHistoryManager(sm, new ActionHistoryManager.RunAction() {
                        @Override
                        public void run(Object context) {
                            RunExecutorImpl.this.execute();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void execute() {
        // Nothing happens unless the target holds an EXECUTABLE binary, the same test isEnabled
        // applies in getActions.
        BinaryArtifact binary = getTargetLookup().lookup(BinaryArtifact.class);
        if (binary == null || binary.getType() != BinaryArtifact.BinaryType.EXECUTABLE) {
            return;
        }
        final RunConfiguration configuration = getTargetLookup().lookup(RunConfiguration.class);
        // History is initialized and saved before either path is chosen, so it happens on the
        // calling thread even when the run itself is posted elsewhere.
        initActionHistoryManager();
        if (ahm != null) {
            ahm.saveHistory();
        }
        Runnable executor = null;
        if (configuration instanceof RunConfigurationImpl) {
            // The IO holder is fetched on the calling thread, keyed by the binary path. The native
            // listener releases its used tabs when the process reaches a terminal state.
            final IOUtils.IOHolder holder = IOUtils.getIOHolder(getTargetLookup(), binary.getLocation().getPath());
            executor = new Runnable() {
                @Override
                public void run() {
                    try {
                        // Publishing the returned future is what lets cancel() and
                        // RunActionItem.isRunning() reach this run.
                        RunExecutorImpl.this.executorTask = execute((RunConfigurationImpl) configuration, binary.getLocation().getPath(), holder);
                    } catch (CancellationException ex) {
                        // ignore
                    } catch (Throwable th) {
                        // Any failure other than cancellation is reported on the error stream and
                        // the output is closed. It is then rethrown wrapped in a RuntimeException,
                        // so it reaches whatever thread runs this Runnable.
                        try {
                            holder.getIO().getErr().println("Internal error occured. Please report a bug.", null, true); //NOI18N
                        } catch (IOException ignore) {
                        }
                        holder.getIO().getOut().close();
                        throw new RuntimeException(th);
                    }
                }
            };
        } else {
            // Path for configurations of any other class; it opens an output window titled from
            // the bundle, with actions from IOUtils.
            final String title = NbBundle.getMessage(RunExecutorImpl.class, "TARGET_EXECUTION_OUTPUT_TITLE"); //NOI18N
            final InputOutput io = IOProvider.getDefault().getIO(title, IOUtils.getIOActions(getTargetLookup(), title));
            executor = new Runnable() {
                @Override
                public void run() {
                    BufferedReader br = null;
                    RunActionItem record = null;
                    try {
                        // Display name is the path, a space, and the raw argument string, so with
                        // no arguments it ends in a space.
                        record = new RunActionItem(binary.getLocation().getPath() + " " + configuration.getArguments()); //NOI18N
                        BuildExecutionSupport.registerRunningItem(record);
                        final List<String> commandLine = new ArrayList<String>();
                        commandLine.add(binary.getLocation().getPath());
                        // no arguments must not turn into a single empty argument
                        if (!configuration.getArguments().isEmpty()) {
                            // Arguments are split on single spaces without quote handling; for
                            // example, "-v out.txt" becomes the two arguments "-v" and "out.txt".
                            commandLine.addAll(Arrays.asList(configuration.getArguments().split(" "))); //NOI18N
                        }
                        ProcessBuilder pb = new ProcessBuilder(commandLine);
                        Process p = pb.start();
                        br = new BufferedReader(new InputStreamReader(p.getInputStream()));
                        // Only standard output is read below; the error stream is passed to
                        // ProcessUtils.ignoreProcessError.
                        ProcessUtils.ignoreProcessError(p);
                        String strLine;
                        // Lines are copied until standard output reaches end of stream; waitFor
                        // then waits for exit, and the exit code is not used.
                        while ((strLine = br.readLine()) != null) {
                            io.getOut().println(strLine);
                        }
                        p.waitFor();
                        io.getOut().close();
                        // The item registered as running before start is unregistered here on
                        // success, and in the catch block when the record was created.
                        BuildExecutionSupport.registerFinishedItem(record);
                    } catch (Throwable th) {
                        try {
                            io.getErr().println("Internal error occured. Please report a bug.", null, true); //NOI18N
                        } catch (IOException ignore) {
                        }
                        io.getOut().close();
                        if (record != null) {
                            BuildExecutionSupport.registerFinishedItem(record);
                        }
                        throw new RuntimeException(th);
                    } finally {
                        // Closes the reader on both success and failure; a failed close is only
                        // printed.
                        if (br != null) {
                            try {
                                br.close();
                            } catch (IOException ex) {
                                ex.printStackTrace(System.err);
                            }
                        }
                    }
                }
            };
        }
        // On the event thread the blocking work moves to RP. Elsewhere the caller's thread runs it
        // directly, and for the fallback path it blocks until the process exits.
        if (SwingUtilities.isEventDispatchThread()) {
            RP.post(executor);
        } else {
            executor.run();
        }
    }

    @Override
    public void cancel() {
        // The future is read when the posted task runs, not when cancel is called. If no native
        // run has stored one, nothing happens; cancel(true) requests interruption.
        RP.post(new Runnable() {
            @Override
            public void run() {
                Future<Integer> et = RunExecutorImpl.this.executorTask;
                if (et != null) {
                    et.cancel(true);
                }
            }
        });
    }

    /**
     * Console type maps to flags: OUTPUT gives unbuffered output with input shown, INTERNAL gives
     * line-buffered output with input shown, and any other type, such as EXTERNAL, hides input.
     */
    private Future<Integer> execute(RunConfigurationImpl configuration, String binary, final IOUtils.IOHolder holder) {
        boolean showInput = true;
        boolean unbuffer = false;
        if (configuration.getConsoleType().equals(RunConfigurationImpl.ConsoleType.OUTPUT)) {
            unbuffer = true;
        } else if (!configuration.getConsoleType().equals(RunConfigurationImpl.ConsoleType.INTERNAL)) {
            showInput = false;
        }
        NativeProcessBuilder npb = NativeProcessBuilder.newProcessBuilder(executionEnvironment)
                .setWorkingDirectory(configuration.getWorkingDirectory())
                .unbufferOutput(unbuffer).setStatusEx(true);

        // Binary and arguments form one command-line string for the shell, not a list as in the
        // fallback path; the binary is quoted so that a space in its path does not split it.
        npb.setCommandLine("'" + binary.replace("'", "'\\''") + "' " + configuration.getArguments()); //NOI18N
        // The configuration's variables are added to the builder's environment for this process.
        npb.getEnvironment().putAll(configuration.getEnvironment());

        if (configuration.getConsoleType().equals(RunConfigurationImpl.ConsoleType.EXTERNAL)) {
            // Only the file name of the configured terminal path is matched against supported IDs;
            // for example, "/usr/bin/xterm" yields "xterm". An unsupported name leaves the process
            // without an external terminal.
            String terminal = new File(configuration.getExternalTerminalPath()).getName();
            if (ExternalTerminalProvider.getSupportedTerminalIDs().contains(terminal)) {
                npb.useExternalTerminal(ExternalTerminalProvider.getTerminal(executionEnvironment, terminal));
            }
        }

        // Each run gets a new record. Because equality uses the display name, two runs of the same
        // binary with the same arguments compare equal.
        final RunActionItem record = new RunActionItem(binary + " " + configuration.getArguments());

        npb.addNativeProcessListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                // Plain ChangeEvents carry no process state and are ignored.
                if (!(e instanceof NativeProcessChangeEvent)) {
                    return;
                }
                NativeProcessChangeEvent event = (NativeProcessChangeEvent) e;
                NativeProcess process = (NativeProcess) event.getSource();
                switch (event.state) {
                    case RUNNING:
                        BuildExecutionSupport.registerRunningItem(record);
                        // The pid stays -1 if it cannot be read, and BEFORE_RUN_EVENT listeners
                        // are notified either way.
                        int pid = -1;
                        try {
                            pid = process.getPID();
                        } catch (IOException ignore) {
                        }
                        notifyListeners(BEFORE_RUN_EVENT, pid);
                        break;
                    // All three terminal states share cleanup: listeners get the exit code, tabs
                    // are released, and the item is unregistered.
                    case FINISHED:
                    case CANCELLED:
                    case ERROR:
                        notifyListeners(AFTER_RUN_EVENT, process.getExitStatusEx().getExitCode());
                        holder.releaseUsedTabs();
                        BuildExecutionSupport.registerFinishedItem(record);
                        break;
                    // Any other state needs no action.
                    default:
                        return;
                }
            }
        });
        // Output is line-based unless unbuffered. The output window stays open after the process
        // ends, and the run is controllable with progress shown.
        final NativeExecutionDescriptor descr = new NativeExecutionDescriptor()
                .controllable(true)
                .frontWindow(true)
                .inputVisible(showInput)
                .inputOutput(holder.getIO())
                .outLineBased(!unbuffer)
                .showProgress(true)
                .postMessageDisplayer(new PostMessageDisplayer.Default(binary))
                .keepInputOutputOnFinish();

        // The binary path serves as the display name. The service's future is returned, and
        // execute stores it in executorTask.
        NativeExecutionService es = NativeExecutionService.newService(npb, descr, binary);
        return es.run();
    }

    @Override
    public Collection<Action> getActions() {
        // A single action whose name comes from the bundle. Its enablement is recomputed on each
        // isEnabled call using the same binary test as execute.
        return Arrays.<Action>asList(new AbstractAction() {
            @Override
            public Object getValue(String key) {
                // Only NAME is answered; every other key, including values set through putValue,
                // reads as null.
                if (key.equals(Action.NAME)) {
                    return NbBundle.getMessage(RunExecutorImpl.class, "RUN_ACTION");
                }
                return null;
            }

            @Override
            public boolean isEnabled() {
                BinaryArtifact binary = getTargetLookup().lookup(BinaryArtifact.class);
                if (binary == null || binary.getType() != BinaryArtifact.BinaryType.EXECUTABLE) {
                    return false;
                }
                return true;
            }

            @Override
            public void actionPerformed(ActionEvent ae) {
                execute();
            }
        });
    }

    @Override
    public Lookup getLookup() {
        // A new lookup is built on each call, but its three objects all share the outer ahm field.
        return Lookups.fixed(new ActionHistoryProvider() {

            @Override
            public Collection<Action> getHistory(Action base, Object... helpers) {
                initActionHistoryManager();
                if (ahm != null) {
                    // Exactly one String helper filters history by that string; any other helper
                    // shape returns the full history.
                    if (helpers.length != 1 || !(helpers[0] instanceof String)) {
                        return Collections.unmodifiableSortedSet(ahm.getHistory());
                    } else {
                        return Collections.unmodifiableSortedSet(ahm.getHistory((String) helpers[0]));
                    }
                }
                // With no manager, history is an empty raw list.
                return Collections.EMPTY_LIST;
            }
        }, new Saver() {
            @Override
            public void save(URI location) {
                // save and forget do not initialize the manager, so nothing is stored unless
                // execute, getHistory or load already created it.
                if (ahm != null) {
                    ahm.save(location, EXECUTION_HISTORY_STORAGE_FILE_PREFIX);
                }
            }

            @Override
            public void forget(URI location) {
                if (ahm != null) {
                    ahm.forget(location, EXECUTION_HISTORY_STORAGE_FILE_PREFIX);
                }
            }
        }, new Loader() {
            @Override
            public void load(URI location) {
                initActionHistoryManager();
                if (ahm != null) {
                    ahm.load(location, EXECUTION_HISTORY_STORAGE_FILE_PREFIX);
                }
            }
        });
    }

    /**
     * Item shown by BuildExecutionSupport. Repeat, stop and status all delegate to the outer
     * executor, so repeating re-runs with the current lookup contents rather than the recorded
     * command.
     */
    private final class RunActionItem implements BuildExecutionSupport.ActionItem {

        private final String displayName;

        public RunActionItem(String displayName) {
            this.displayName = displayName;
        }

        @Override
        public String getAction() {
            return "run";
        }

        @Override
        public FileObject getProjectDirectory() {
            // There is no project directory, since runs here are not tied to a project.
            return null;
        }

        @Override
        public String getDisplayName() {
            return displayName;
        }

        @Override
        public void repeatExecution() {
            execute();
        }

        @Override
        public boolean isRunning() {
            // Reflects the executor's latest native future, not necessarily this item's run;
            // before any native run it reports false.
            if (executorTask != null) {
                return !executorTask.isDone();
            }
            return false;
        }

        @Override
        public void stopRunning() {
            cancel();
        }

        /**
         * Equality and hash both rest on displayName alone, keeping them consistent for
         * BuildExecutionSupport's bookkeeping.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof RunActionItem) {
                return ((RunActionItem) obj).displayName.equals(displayName);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return displayName.hashCode();
        }
    }
}
