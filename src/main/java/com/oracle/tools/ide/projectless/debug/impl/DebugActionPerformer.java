/*
 * Lets the user debug a program picked through a modal dialog that supplies executable, arguments,
 * run directory, environment and host. Choosing Debug builds a command line and resolves a Target
 * off the event thread under a cancellable progress display. Back on the event thread, it opens
 * the target as a project, loads it in the debugger without running it, and activates the projects
 * tab. The Debug button and the option array are created lazily once and reused by later calls on
 * the same instance.
 */
package com.oracle.tools.ide.projectless.debug.impl;

import com.oracle.tools.ide.projectless.api.Target;
import com.oracle.tools.ide.projectless.api.TargetManager;
import com.oracle.tools.ide.projectless.debug.api.DebugExecutor;
import com.oracle.tools.ide.projectless.utils.BinaryUtils;
import com.oracle.tools.ide.projectless.utils.NBIntegrationUtils;
import com.oracle.tools.ide.projectless.utils.RemoteUtils;
import com.oracle.tools.ide.projectless.utils.ui.ExecutableDialogPanel;

import java.util.Map;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.netbeans.api.progress.ProgressUtils;
import org.netbeans.modules.cnd.utils.CndPathUtilities;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;

public final class DebugActionPerformer {

    /**
     * Also serves as the flag for whether init has already run.
     */
    protected JButton debugButton = null;
    private Object[] options;
    private ResourceBundle bundle;

    private void init() {
        if (debugButton == null) {
            debugButton = new JButton(getString("DebugButtonText"));
            debugButton.getAccessibleContext().setAccessibleDescription(getString("DebugButtonAD"));
            options = new Object[]{debugButton, DialogDescriptor.CANCEL_OPTION};
            // The button starts disabled; it is handed to ExecutableDialogPanel in perform, which
            // receives it along with the file.
            debugButton.setEnabled(false);
        }
    }

    public void perform() {
        perform(null);
    }

    /**
     * executableFO may be null, which is what the no-argument perform passes.
     */
    public void perform(FileObject executableFO) {
        if (debugButton == null) {
            init();
        }
        performAction(new ExecutableDialogPanel(executableFO, debugButton));
    }

    private void performAction(final ExecutableDialogPanel runDialogPanel) {
        if (debugButton == null) {
            init();
        }

        DialogDescriptor dialogDescriptor = new DialogDescriptor(runDialogPanel, // innerPane
                getString("DebugDialogTitle"), // displayName
                true, // modal
                options, // options
                debugButton, // initialValue
                DialogDescriptor.DEFAULT_ALIGN, // optionsAlign
                null, // helpCtx
                null);   // bl

        Object ret = DialogDisplayer.getDefault().notify(dialogDescriptor);
        // Only the Debug button continues; Cancel or closing the dialog does nothing further.
        if (ret == debugButton) {
            // Path and arguments are joined with a space, so with both empty the result is " ",
            // which trims to empty and leads to the error message.
            final String commandLine = runDialogPanel.getExecutablePath() + ' ' + runDialogPanel.getArguments();
            if (!commandLine.trim().isEmpty()) {
                final AtomicBoolean cancelled = new AtomicBoolean(false);
                Runnable performer = new Runnable() {
                    @Override
                    public void run() {
                        startDebugging(runDialogPanel.getExecutionEnvironment(), commandLine,
                                runDialogPanel.getRunDirectory(), runDialogPanel.getEnvironment(), cancelled);
                    }
                };

                String binary = CndPathUtilities.getBaseName(runDialogPanel.getExecutablePath());
                if (runDialogPanel.getExecutionEnvironment().isRemote()) {
                    binary += " @" + runDialogPanel.getExecutionEnvironment().getDisplayName();
                }
                String text = NbBundle.getMessage(DebugActionPerformer.class, "PreparingToDebug", binary);
                // Shows a wait cursor after 500 ms and a progress dialog after 2000 ms; cancelling
                // sets the shared flag that startDebugging polls.
                ProgressUtils.runOffEventDispatchThread(performer, text, cancelled, false, 500, 2000);
            } else {
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(getString("NothingToDebugMessage"),
                        NotifyDescriptor.ERROR_MESSAGE));
            }
        }
    }

    /**
     * Cancelling only flips the flag, so it is checked between each slow step and again on the
     * event thread to stop as soon as possible.
     */
    private void startDebugging(ExecutionEnvironment execEnv, final String commandLine, final String runDir,
            final Map<String, String> env, final AtomicBoolean cancelled) {
        if (cancelled.get()) {
            return;
        }
        final Target target = TargetManager.getTarget(BinaryUtils.toURI(
                RemoteUtils.getHostInfo(execEnv), commandLine, runDir, env));
        if (cancelled.get()) {
            return;
        }
        // A null target or a missing DebugExecutor ends the action quietly with no message.
        final DebugExecutor debugExecutor = target == null ? null
                : target.getLookup().lookup(DebugExecutor.class);
        if (cancelled.get()) {
            return;
        }
        if (target != null && debugExecutor != null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    if (cancelled.get()) {
                        return;
                    }
                    NBIntegrationUtils.openAsProject(target);
                    if (cancelled.get()) {
                        return;
                    }
                    // true loads the program without running it.
                    debugExecutor.debug(true);
                    TopComponent projectTab = NBIntegrationUtils.getProjectTab();
                    if (projectTab != null) {
                        projectTab.open();
                        projectTab.requestActive();
                    }
                }
            });
        }
    }

    private String getString(String s) {
        if (bundle == null) {
            // The bundle is loaded lazily from DebugTargetNodeAction's package and cached for
            // later lookups.
            bundle = NbBundle.getBundle(DebugTargetNodeAction.class);
        }
        return bundle.getString(s);
    }
}
