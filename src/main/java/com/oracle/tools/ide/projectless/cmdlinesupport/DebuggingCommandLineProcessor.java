/*
 * Turns IDE command-line options into debugging sessions. The five option values are read first;
 * then three separately guarded blocks handle binary loading, attaching to a process id, and
 * opening a core file alone. Conflicting combinations fail with CommandException: code 1 for a bad
 * combination, 2 for an empty or missing value, 3 for a binary that cannot be executed. A
 * successful block resolves a Target through TargetManager and defers its work until the window
 * system is ready, then opens the target as a project and runs the DebugExecutor call under a
 * progress dialog.
 */
package com.oracle.tools.ide.projectless.cmdlinesupport;

import com.oracle.tools.ide.projectless.api.Target;
import com.oracle.tools.ide.projectless.api.TargetManager;
import com.oracle.tools.ide.projectless.debug.api.DebugExecutor;
import com.oracle.tools.ide.projectless.debug.impl.UserAttachActionImpl;
import com.oracle.tools.ide.projectless.debug.impl.utils.DebuggerCommonIntegrationUtils;
import com.oracle.tools.ide.projectless.debug.utils.CorefileUtils;
import com.oracle.tools.ide.projectless.utils.BinaryUtils;
import com.oracle.tools.ide.projectless.utils.NBIntegrationUtils;
import com.oracle.tools.ide.projectless.utils.ProcessUtils;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.netbeans.api.progress.BaseProgressUtils;
import org.netbeans.api.sendopts.CommandException;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironmentFactory;
import org.netbeans.modules.nativeexecution.api.HostInfo;
import org.netbeans.modules.nativeexecution.api.util.ConnectionManager;
import org.netbeans.modules.nativeexecution.api.util.HostInfoUtils;
import org.netbeans.spi.sendopts.Env;
import org.netbeans.spi.sendopts.Option;
import org.netbeans.spi.sendopts.OptionProcessor;
import org.openide.util.Exceptions;
import org.openide.util.NbBundle;
import org.openide.windows.WindowManager;

public class DebuggingCommandLineProcessor extends OptionProcessor {

    /**
     * Read once when the class loads; only the exact value "on" enables the dbx console branch at
     * the end of process.
     */
    private static final boolean PL_MODE = "on".equals(System.getProperty("PL_MODE"));
    private final Option debugBinaryOption = Option.optionalArgument('\uffff', "debug-binary"); // NOI18N
    private final Option debugOption = Option.optionalArgument('\uffff', "debug"); // NOI18N
    private final Option attachOption = Option.optionalArgument('\uffff', "attach"); // NOI18N
    private final Option corefileOption = Option.optionalArgument('\uffff', "corefile"); // NOI18N
    private final Option runDebugBinaryOption = Option.optionalArgument('\uffff', "run-debug-binary"); // NOI18N
    /**
     * Makes the processor take part in every invocation, which the PL_MODE branch relies on when
     * no debugging option is given at all.
     */
    private final Option always = Option.always();

    /**
     * The text is trimmed and one outer pair of quotes is removed before parsing, so "'1234'"
     * counts as a PID and "./a.out" does not. A value too large for an int, such as "99999999999",
     * fails to parse and is treated as a binary path.
     */
    private boolean isPID(String cmd) {
        try {
            Integer.parseInt(trimQuotes(cmd.trim()));
        } catch (NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Strips the first and last characters only when both are quotes of either kind, and the two
     * need not match: "'abc\"" gives abc. Strings shorter than two characters come back unchanged,
     * and "''" gives an empty string.
     */
    private String trimQuotes(String line) {
        char SQ = '\'';
        char DQ = '"';
        if (line.length() < 2
                || !(line.charAt(0) == SQ || line.charAt(0) == DQ)
                || !(line.charAt(line.length() - 1) == SQ || line.charAt(line.length() - 1) == DQ)) {
            return line;
        }
        return line.substring(1, line.length() - 1);
    }

    @Override
    public void process(Env env, Map<Option, String[]> optionValues) throws CommandException {
        /*
         * debug-binary: debug and load debuggee, don't run
         * run-debug-binary: debug, load, and run debuggee
         * debug: same as debug-binary
         * debug <PID>: same as attach <PID>
         * corefile: load the core with null binary
         */
        String debugBinary = null;
        // Each option contributes only its first value; the five reads leave null for any option
        // that was not given.
        if (optionValues.containsKey(debugBinaryOption)) {
            debugBinary = optionValues.get(debugBinaryOption)[0];
        }
        String runDebugBinary = null;
        if (optionValues.containsKey(runDebugBinaryOption)) {
            runDebugBinary = optionValues.get(runDebugBinaryOption)[0];
        }
        String debug = null;
        if (optionValues.containsKey(debugOption)) {
            debug = optionValues.get(debugOption)[0];
        }
        String corefile = null;
        if (optionValues.containsKey(corefileOption)) {
            corefile = optionValues.get(corefileOption)[0];
        }
        String attach = null;
        if (optionValues.containsKey(attachOption)) {
            attach = optionValues.get(attachOption)[0];
        }
        // A debug value counts as a binary only when it does not parse as a PID; numeric values go
        // to the attach block below.
        if ((debugBinary != null) || (runDebugBinary != null) || ((debug != null) && !isPID(debug))) {
            // it is debug-binary or run-debug-binary or debug for binary file
            if (debugBinary != null && debug != null) {
                // wrong parameters combination
                throw new CommandException(1, NbBundle.getMessage(DebuggingCommandLineProcessor.class, "WRONG_OPTIONS_COMBINATION")); //NOI18N
            }
            if (runDebugBinary != null && debug != null) {
                // wrong parameters combination
                throw new CommandException(1, NbBundle.getMessage(DebuggingCommandLineProcessor.class, "WRONG_OPTIONS_COMBINATION")); //NOI18N
            }
            if (runDebugBinary != null && debugBinary != null) {
                // wrong parameters combination
                throw new CommandException(1, NbBundle.getMessage(DebuggingCommandLineProcessor.class, "WRONG_OPTIONS_COMBINATION")); //NOI18N
            }
            // The three checks above leave exactly one of debugBinary, debug and runDebugBinary
            // non-null, so this picks that one.
            String arguments = (debugBinary == null) ? debug : debugBinary;
            if (arguments == null) {
                arguments = runDebugBinary;
            }
            // For example, the value  "a.out"  with surrounding blanks and quotes becomes a.out; a
            // value of only quotes becomes empty and fails below with code 2.
            arguments = trimQuotes(arguments.trim());

            if (arguments.length() == 0) {
                // an empty argument is an error
                throw new CommandException(2, NbBundle.getMessage(DebuggingCommandLineProcessor.class, "WRONG_PATH")); //NOI18N
            }
            // A null URI ends this branch with no error and no session.
            URI uri = BinaryUtils.toURI(arguments, env.getCurrentDirectory());
            if (uri != null) {
                File binary = new File(uri.getPath());
                // Fails with code 3 when the path from the URI is missing or lacks execute
                // permission for this process.
                if (!binary.canExecute()) {
                    throw new CommandException(3, NbBundle.getMessage(DebuggingCommandLineProcessor.class, "WRONG_BINARY", binary.toPath())); //NOI18N
                }
                // A core file given with a binary is attached to the URI only if it exists. A
                // missing one is silently ignored here, unlike the corefile-only branch, which
                // fails with code 2.
                if (corefile != null) {
                    // A relative path is the caller's, as for the binary.
                    File cfile = env.getCurrentDirectory().toPath().resolve(corefile).toFile();
                    if (cfile.exists()) {
                        uri = CorefileUtils.addCorefileInfo(uri, cfile.getAbsolutePath());
                    }
                }
                final Target target = TargetManager.getTarget(uri);
                if (target != null) {
                    // Only run-debug-binary starts the debuggee; debug-binary and a non-numeric
                    // debug value just load it.
                    final boolean loadOnly = (runDebugBinary == null);
                    // The work is queued until the main window is ready, since command-line
                    // processing can happen before the UI exists.
                    WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
                        @Override
                        public void run() {
                            NBIntegrationUtils.openAsProject(target);
                            final String title = NbBundle.getMessage(UserAttachActionImpl.class, "PROGRESS_PREPARE_TARGET_DEBUG"); //NOI18N
                            Runnable longTask = new Runnable() {
                                @Override
                                public void run() {
                                    target.getLookup().lookup(DebugExecutor.class).debug(loadOnly);
                                }
                            };
                            // The progress dialog titled by the bundle text stays up while
                            // longTask performs the debug call.
                            BaseProgressUtils.showProgressDialogAndRun(longTask, title);
                        }
                    });
                }
            }
        }
        // Entered with an explicit attach value or a numeric debug value. A non-numeric debug
        // value skips this block because isPID is false.
        if ((attach != null) || (debug != null && isPID(debug))) { // it is attach mode
            // Attach cannot be combined with debug or with a core file. A combination with
            // debug-binary or run-debug-binary is not rejected here.
            if (((attach != null) && (debug != null)) || ((attach != null) && (corefile != null))) {
                // wrong parameters combination
                throw new CommandException(1, NbBundle.getMessage(DebuggingCommandLineProcessor.class, "WRONG_OPTIONS_COMBINATION")); //NOI18N
            }
            // The attach value wins over debug. It is not checked to be numeric, so only an empty
            // value is rejected, with code 2.
            String pid = (attach == null) ? debug : attach;
            pid = trimQuotes(pid.trim());
            if (pid.length() == 0) {
                throw new CommandException(2, NbBundle.getMessage(DebuggingCommandLineProcessor.class, "WRONG_PID")); //NOI18N
            }
            URI uri = ProcessUtils.toURI(pid);
            if (uri != null) {
                final Target target = TargetManager.getTarget(uri);
                if (target != null) {
                    WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
                        @Override
                        public void run() {
                            NBIntegrationUtils.openAsProject(target);
                            final String title = NbBundle.getMessage(UserAttachActionImpl.class, "PROGRESS_PREPARE_TARGET"); //NOI18N
                            Runnable longTask = new Runnable() {
                                @Override
                                public void run() {
                                    // Attaches to the running process rather than loading a
                                    // binary.
                                    target.getLookup().lookup(DebugExecutor.class).attach();
                                }
                            };
                            BaseProgressUtils.showProgressDialogAndRun(longTask, title);
                        }
                    });
                }
            }
        }
        // Runs only when no binary was named. Attach with a core file has already been rejected
        // above, so this branch sees the core file on its own.
        if ((debugBinary == null) && (debug == null) && (runDebugBinary == null) && (corefile != null)) {
            // A relative core file path resolves against the caller's current directory.
            File cfile = env.getCurrentDirectory().toPath().resolve(corefile).toFile();
            if (cfile.exists()) {
                URI uri = CorefileUtils.toURI(cfile.getAbsolutePath());
                if (uri != null) {
                    final Target target = TargetManager.getTarget(uri);
                    if (target != null) {
                        WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
                            @Override
                            public void run() {
                                NBIntegrationUtils.openAsProject(target);
                                final String title = NbBundle.getMessage(UserAttachActionImpl.class, "PROGRESS_PREPARE_TARGET_DEBUG"); //NOI18N
                                Runnable longTask = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Loads the core without running anything.
                                        target.getLookup().lookup(DebugExecutor.class).debug(true);
                                    }
                                };
                                BaseProgressUtils.showProgressDialogAndRun(longTask, title);
                            }
                        });
                    }
                }
            } else {
                // A core file that does not exist fails with code 2.
                throw new CommandException(2, NbBundle.getMessage(DebuggingCommandLineProcessor.class, "WRONG_COREFILE")); //NOI18N
            }
        }
        // Runs only in PL_MODE when none of debug-binary, debug, run-debug-binary or corefile was
        // given.
        if (PL_MODE && (debugBinary == null) && (debug == null) && (runDebugBinary == null) && (corefile == null)) {
            WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
                @Override
                public void run() {
                    try {
                        HostInfo hi = HostInfoUtils.getHostInfo(ExecutionEnvironmentFactory.getLocal());
                        // The console is opened only when the local host reports the SunOS family;
                        // host lookup failures are just logged.
                        if (hi.getOSFamily() == HostInfo.OSFamily.SUNOS) {
                            DebuggerCommonIntegrationUtils.openDBXConsole("localhost", hi.getUserDir(), false);
                        }
                    } catch (IOException ex) {
                        Exceptions.printStackTrace(ex);
                    } catch (ConnectionManager.CancellationException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                }
            });
        }
    }

    @Override
    protected Set<Option> getOptions() {
        // Every option that process reads must be listed here, together with always, for the
        // framework to hand its values over.
        Set<Option> set = new HashSet<>();
        set.add(attachOption);
        set.add(corefileOption);
        set.add(debugBinaryOption);
        set.add(debugOption);
        set.add(runDebugBinaryOption);
        set.add(always);
        return set;
    }
}
