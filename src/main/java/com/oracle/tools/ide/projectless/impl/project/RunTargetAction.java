/*
 * Node action that runs a selected binary as a target. It is enabled only for a single node whose
 * data object has a binary MIME type other than an ELF core dump. performAction shows a modal
 * dialog around ExecutableDialogPanel. On Run it joins the executable path and arguments into a
 * command line. It then builds a binary URI from the host, that line, the run directory and the
 * environment, and gets the target from TargetManager. Later, on the event thread, it opens the
 * target as a project, executes its RunExecutor and brings the projects tab forward. Without
 * exactly one node but with a file object from the last context, it offers to create a project
 * from that binary instead.
 */
package com.oracle.tools.ide.projectless.impl.project;

import com.oracle.tools.ide.projectless.api.Target;
import com.oracle.tools.ide.projectless.api.TargetManager;
import com.oracle.tools.ide.projectless.api.run.RunExecutor;
import com.oracle.tools.ide.projectless.utils.BinaryUtils;
import com.oracle.tools.ide.projectless.utils.NBIntegrationUtils;
import com.oracle.tools.ide.projectless.utils.RemoteUtils;
import com.oracle.tools.ide.projectless.utils.ui.ExecutableDialogPanel;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.netbeans.modules.cnd.makeproject.api.ui.actions.MakeProjectPublicUtils;
import org.netbeans.modules.cnd.utils.MIMENames;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.actions.NodeAction;
import org.openide.windows.TopComponent;

public class RunTargetAction extends NodeAction {

    /**
     * Created once by init, disabled at first, and handed to each ExecutableDialogPanel. perform
     * compares the dialog's result with it by identity to detect Run.
     */
    private JButton runButton = null;
    private Object[] options;
    /**
     * Stored on the action itself, so the most recent createContextAwareInstance call decides
     * which file performAction falls back to.
     */
    private FileObject contextFileObject;

    private void init() {
        if (runButton == null) {
            runButton = new JButton(getString("RunButtonText")); // NOI18N
            runButton.getAccessibleContext().setAccessibleDescription(getString("RunButtonAD")); // NOI18N
            options = new Object[]{runButton, DialogDescriptor.CANCEL_OPTION};
            runButton.setText(getString("RunButtonText")); // NOI18N
            runButton.getAccessibleContext().setAccessibleDescription(getString("RunButtonAD")); // NOI18N
            runButton.setEnabled(false);
        }
    }

    @Override
    public String getName() {
        return getString("RUN_COMMAND"); // NOI18N
    }

    @Override
    public Action createContextAwareInstance(Lookup actionContext) {
        contextFileObject = actionContext.lookup(FileObject.class);
        return super.createContextAwareInstance(actionContext);
    }

    @Override
    protected void performAction(Node[] activatedNodes) {
        FileObject executableFO = null;
        // The single node must have a valid data object with a binary MIME type. Otherwise
        // executableFO stays null and nothing runs.
        if (activatedNodes != null && activatedNodes.length == 1) {
            DataObject dataObject = activatedNodes[0].getLookup().lookup(DataObject.class);
            String mime = getMime(dataObject);

            if (dataObject != null && dataObject.isValid() && MIMENames.isBinary(mime)) {
                FileObject fo = dataObject.getPrimaryFile();

                if (fo != null) {
                    executableFO = fo;
                }
            }
        } else if (contextFileObject != null) {
            MakeProjectPublicUtils.askToCreateProjectFromBinary(contextFileObject);
        }

        if (executableFO != null) {
            perform(executableFO);
        }
    }

    /**
     * Returns an empty string, not null, when there is no data object or primary file.
     */
    protected String getMime(DataObject dob) {
        FileObject primaryFile = dob == null ? null : dob.getPrimaryFile();
        return primaryFile == null ? "" : primaryFile.getMIMEType(); // NOI18N
    }

    @Override
    protected boolean enable(Node[] activatedNodes) {
        if (activatedNodes != null && activatedNodes.length == 1) {
            final DataObject dataObject = activatedNodes[0].getLookup().lookup(DataObject.class);
            final String mime = getMime(dataObject);
            // For example "application/x-core+elf" is excluded even if MIMENames counts it as
            // binary.
            if (MIMENames.isBinary(mime) && !"application/x-core+elf".equals(mime)) { // NOI18N
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    protected void perform(final FileObject executableFO) {
        init();
        perform(new ExecutableDialogPanel(executableFO, runButton));
    }

    private void perform(final ExecutableDialogPanel runDialogPanel) {
        // Modal dialog with the Run button as the default option, default button alignment, and no
        // help context or button listener.
        DialogDescriptor dialogDescriptor = new DialogDescriptor(runDialogPanel, getString("RunDialogTitle"), true, options, runButton, 0, null, null); // NOI18N
        Object ret = DialogDisplayer.getDefault().notify(dialogDescriptor);
        if (ret == runButton) {
            // Example: path "/bin/ls" and arguments "-l" give "/bin/ls -l". If both are empty the
            // line is " ", which trims to empty and leads to the error message.
            String commandLine = runDialogPanel.getExecutablePath() + " " + runDialogPanel.getArguments(); // NOI18N
            if (! commandLine.trim().isEmpty()) {
                final Target target;
                target = TargetManager.getTarget(BinaryUtils.toURI(
                                RemoteUtils.getHostInfo(runDialogPanel.getExecutionEnvironment()),
                                commandLine,
                                runDialogPanel.getRunDirectory(),
                                runDialogPanel.getEnvironment()
                                ));
                
                if (target != null) {
                    // Opening the project, executing it and focusing the tab are deferred to a
                    // later event-thread turn, after the dialog has closed.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            NBIntegrationUtils.openAsProject(target);

                            RunExecutor executor = target.getLookup().lookup(RunExecutor.class);
                            executor.execute();

                            TopComponent projectTab = NBIntegrationUtils.getProjectTab();
                            // The projects tab may not be found. It is opened and activated only
                            // when present.
                            if (projectTab != null) {
                                projectTab.open();
                                projectTab.requestActive();
                            }
                        }
                    });
                }
            } else {
                DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(getString("NothingToRunMessage"), DialogDescriptor.ERROR_MESSAGE)); // NOI18N
            }
        }
    }

    @Override
    public HelpCtx getHelpCtx() {
        return new HelpCtx(RunTargetAction.class);
    }

    @Override
    protected boolean asynchronous() {
        // False makes performAction run synchronously on the event thread, where the modal dialog
        // is shown.
        return false;
    }

    private String getString(String s) {
        return NbBundle.getMessage(RunTargetAction.class, s);
    }
}
