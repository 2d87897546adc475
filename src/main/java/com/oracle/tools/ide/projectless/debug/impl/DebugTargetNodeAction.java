/*
 * Puts a debug entry on file nodes. Both enable and performAction run getExecutable over the
 * selected nodes, so the action is offered only when a run would find a file. The file it finds
 * goes to the shared DebugActionPerformer, which asks for the command-line details and starts
 * debugging.
 */
package com.oracle.tools.ide.projectless.debug.impl;

import org.netbeans.modules.cnd.utils.MIMENames;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.NodeAction;

/**
 * Context action on one binary file node (not a core file): asks for command-line details of it
 * and loads it into the debugger. The debug twin of RunTargetAction.
 */
public class DebugTargetNodeAction extends NodeAction {

    private final DebugActionPerformer performer = new DebugActionPerformer();

    @Override
    public String getName() {
        return NbBundle.getMessage(DebugTargetNodeAction.class, "DEBUG_EXECUTABLE_COMMAND"); // NOI18N
    }

    @Override
    protected void performAction(Node[] activatedNodes) {
        FileObject executable = getExecutable(activatedNodes);
        if (executable != null) {
            performer.perform(executable);
        }
    }

    @Override
    protected boolean enable(Node[] activatedNodes) {
        return getExecutable(activatedNodes) != null;
    }

    /**
     * Returns the primary file only for exactly one selected node whose data object is valid and
     * whose MIME type counts as binary but is not an ELF core. With no data object, the empty
     * string is tested as the MIME type. Every rejection yields null.
     */
    private static FileObject getExecutable(Node[] activatedNodes) {
        if (activatedNodes == null || activatedNodes.length != 1) {
            return null;
        }
        DataObject dataObject = activatedNodes[0].getLookup().lookup(DataObject.class);
        FileObject fo = dataObject == null || !dataObject.isValid() ? null : dataObject.getPrimaryFile();
        String mime = fo == null ? "" : fo.getMIMEType(); // NOI18N
        return MIMENames.isBinary(mime) && !MIMENames.ELF_CORE_MIME_TYPE.equals(mime) ? fo : null;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return new HelpCtx(DebugTargetNodeAction.class);
    }

    /**
     * Returning false makes performAction run on the thread that invoked the action rather than on
     * a background one.
     */
    @Override
    protected boolean asynchronous() {
        return false;
    }
}
