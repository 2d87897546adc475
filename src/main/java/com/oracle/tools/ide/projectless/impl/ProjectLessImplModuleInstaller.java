/*
 * Reopens saved targets as IDE projects when the module starts, and carries out at most one
 * command-line request to create, step into, debug, attach to or load a core file. Saved targets
 * on hosts that are already connected are looked up on a background request processor and opened
 * on the Swing event thread. Targets on other hosts are grouped by execution environment and
 * opened later, when a connection listener reports that host as connected. The command-line modes
 * come from system properties and are checked in a fixed order, so only the first one that is set
 * takes effect. On closing, all targets are saved and shutdown is allowed to go on.
 */
package com.oracle.tools.ide.projectless.impl;

import com.oracle.tools.ide.projectless.api.Target;
import com.oracle.tools.ide.projectless.api.TargetManager;
import com.oracle.tools.ide.projectless.debug.api.DebugExecutor;
import com.oracle.tools.ide.projectless.debug.utils.CorefileUtils;
import com.oracle.tools.ide.projectless.utils.BinaryUtils;
import com.oracle.tools.ide.projectless.utils.NBIntegrationUtils;
import com.oracle.tools.ide.projectless.utils.ProcessUtils;
import com.oracle.tools.ide.projectless.utils.RemoteUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.netbeans.modules.nativeexecution.api.util.ConnectionListener;
import org.netbeans.modules.nativeexecution.api.util.ConnectionManager;
import org.openide.modules.ModuleInstall;
import org.openide.util.Exceptions;
import org.openide.util.RequestProcessor;
import org.openide.windows.WindowManager;

public class ProjectLessImplModuleInstaller extends ModuleInstall {

    private static final String PL_COMMAND_LINE_CREATE = "PL_COMMAND_LINE_CREATE"; // NOI18N
    private static final String PL_COMMAND_LINE_STEPINTO = "PL_COMMAND_LINE_STEPINTO"; // NOI18N
    private static final String PL_COMMAND_LINE_DEBUG = "PL_COMMAND_LINE_DEBUG"; // NOI18N
    private static final String PL_COMMAND_LINE_ATTACH = "PL_COMMAND_LINE_ATTACH"; // NOI18N
    private static final String PL_COMMAND_LINE_COREFILE = "PL_COMMAND_LINE_COREFILE"; // NOI18N
    private static final String COREFILE_SCHEME = "corefile"; //NOI18N
    /**
     * Shared background processor that runs up to 16 tasks at once. Both the startup scan and each
     * per-host opening run here, so target lookups and connection checks stay off the event
     * thread.
     */
    private static final RequestProcessor RP = new RequestProcessor("Projectless", 16); // NOI18N

    /**
     * Opens the targets one by one on the Swing event thread, in list order; an empty list posts a
     * task that does nothing. Each caller passes a list it built for this call alone, because the
     * list is read later on another thread.
     */
    private void openTargetsAsProjects(final List<Target> targets) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                for (Target target : targets) {
                    NBIntegrationUtils.openAsProject(target);
                }
            }
        });
    }

    @Override
    public void restored() {
        // The scan is deferred until the main window is ready and is then handed to RP, so the UI
        // is not blocked while targets are resolved.
        WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
            public void run() {
                RP.post(new Runnable() {
                    public void run() {
                        final List<Target> targets = new LinkedList<Target>();
                        // Maps each environment that was not connected during the scan to the URIs
                        // of its saved targets. It is filled only in the loop below, before the
                        // listener exists, and is only read afterwards.
                        final Map<ExecutionEnvironment, List<URI>> future = new HashMap<ExecutionEnvironment, List<URI>>();
                        for (URI targetId : TargetManager.getTargetsList()) {
                            ExecutionEnvironment env = RemoteUtils.getExecutionEnvironment(targetId);
                            // Only targets on hosts that are connected right now are resolved at
                            // startup. A null lookup result is skipped rather than opened. The
                            // saved URI is not applied, so a target keeps its saved settings and
                            // the arguments a command line gave it.
                            if (ConnectionManager.getInstance().isConnectedTo(env)) {
                                Target target = TargetManager.getTarget(targetId, false);
                                if (target != null) {
                                    targets.add(target);
                                }
                            } else {
                                // The first URI seen for an environment creates that environment's
                                // list, and later URIs for the same host are appended to it, so
                                // two targets on one host give one entry holding two URIs.
                                if (!future.containsKey(env)) {
                                    future.put(env, new LinkedList<URI>());
                                }
                                future.get(env).add(targetId);
                            }
                        }
                        openTargetsAsProjects(targets);

                        // The listener is registered after the first pass over the targets, so an
                        // environment that connected between the two steps is handed to it below.
                        ConnectionListener listener = new ConnectionListener() {
                            public void connected(final ExecutionEnvironment env) {
                                RP.post(new Runnable() {
                                    public void run() {
                                        // Connections to hosts that have no deferred targets are
                                        // ignored. A fresh target list is built for this event, so
                                        // it does not share state with the startup list.
                                        if (future.containsKey(env)) {
                                            List<Target> targets = new LinkedList<Target>();
                                            for (URI targetId : future.get(env)) {
                                                Target target = TargetManager.getTarget(targetId, false);
                                                if (target != null) {
                                                    targets.add(target);
                                                }
                                            }
                                            openTargetsAsProjects(targets);
                                        }
                                    }
                                });
                            }

                            public void disconnected(ExecutionEnvironment env) {
                                //nothing
                            }
                        };
                        ConnectionManager.getInstance().addConnectionListener(listener);
                        // Calling connected directly posts the same task the listener would post,
                        // so each host that is connected by now gets its deferred targets opened
                        // through one code path.
                        for (ExecutionEnvironment env : future.keySet()) {
                            if (ConnectionManager.getInstance().isConnectedTo(env)) {
                                listener.connected(env);
                            }
                        }
                    }
                });
            }
        });

        // The property checks run on the thread that calls restored, and so does the target lookup
        // for the chosen mode; only opening the project and starting the debugger wait for the UI.
        // If the lookup returns null, nothing is opened for that mode.
        if (System.getProperty(PL_COMMAND_LINE_CREATE) != null) {
            final Target target = TargetManager.getTarget(BinaryUtils.toURI(System.getProperty(PL_COMMAND_LINE_CREATE)));
            if (target != null) {
                WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
                    public void run() {
                        NBIntegrationUtils.openAsProject(target);
                    }
                });
            }
        } else if (System.getProperty(PL_COMMAND_LINE_STEPINTO) != null) {
            URI uri = BinaryUtils.toURI(System.getProperty(PL_COMMAND_LINE_STEPINTO));
            // The core file becomes core file info on the binary URI, so the target that is looked
            // up carries both the binary and the core.
            if (System.getProperty(PL_COMMAND_LINE_COREFILE) != null) {
                uri = CorefileUtils.addCorefileInfo(uri, System.getProperty(PL_COMMAND_LINE_COREFILE));
            }
            final Target target = TargetManager.getTarget(uri);
            if (target != null) {
                WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
                    public void run() {
                        NBIntegrationUtils.openAsProject(target);
                        // Opening the project and calling stepInto run in the same UI-ready task,
                        // in this order, so the project is already open when the debugger starts.
                        target.getLookup().lookup(DebugExecutor.class).stepInto();
                    }
                });
            }
        } else if (System.getProperty(PL_COMMAND_LINE_DEBUG) != null) {
            // Follows the same path as step-into, including the optional core file, but starts a
            // debug session with debug(true) instead of stepping in.
            URI uri = BinaryUtils.toURI(System.getProperty(PL_COMMAND_LINE_DEBUG));
            if (System.getProperty(PL_COMMAND_LINE_COREFILE) != null) {
                uri = CorefileUtils.addCorefileInfo(uri, System.getProperty(PL_COMMAND_LINE_COREFILE));
            }
            final Target target = TargetManager.getTarget(uri);
            if (target != null) {
                WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
                    public void run() {
                        NBIntegrationUtils.openAsProject(target);
                        target.getLookup().lookup(DebugExecutor.class).debug(true);
                    }
                });
            }
        } else if (System.getProperty(PL_COMMAND_LINE_ATTACH) != null) {
            // The attach value is converted by ProcessUtils rather than BinaryUtils, so this mode
            // builds a URI from a process and not from a binary path.
            final Target target = TargetManager.getTarget(ProcessUtils.toURI(System.getProperty(PL_COMMAND_LINE_ATTACH)));
            if (target != null) {
                WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
                    public void run() {
                        NBIntegrationUtils.openAsProject(target);
                        target.getLookup().lookup(DebugExecutor.class).attach();
                    }
                });
            }
        } else if (System.getProperty(PL_COMMAND_LINE_COREFILE) != null) {
            // This branch runs only when none of the four properties above is set. In that case
            // the core file does not join a binary URI and is turned into a corefile-scheme URI of
            // its own.
            final Target target = TargetManager.getTarget(corefileToURI(System.getProperty(PL_COMMAND_LINE_COREFILE)));
            if (target != null) {
                WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
                    public void run() {
                        NBIntegrationUtils.openAsProject(target);
                        target.getLookup().lookup(DebugExecutor.class).debug(true);
                    }
                });
            }
        }
    }

    /**
     * Builds a URI such as "corefile:/tmp/core.123", quoting characters such as spaces. For
     * malformed input, the stack trace is printed and null is returned.
     */
    private URI corefileToURI(final String corefile) {
        try {
            // The three-argument constructor takes the path as the scheme-specific part. Passing
            // null as the fragment means no fragment is added to the URI.
            return new URI(COREFILE_SCHEME, corefile, null);
        } catch (URISyntaxException ex) {
            Exceptions.printStackTrace(ex);
            return null;
        }
    }

    @Override
    public boolean closing() {
        // Every target is saved before shutdown, and returning true means this module never vetoes
        // closing the IDE.
        TargetManager.saveAllTargets();
        return true;
    }

}
