/*
 * A NetBeans system action that opens the remote server list dialog when invoked, labelled from a
 * resource bundle and shown without an icon.
 */
package com.oracle.tools.ide.projectless.utils.ui;

import org.netbeans.modules.cnd.api.remote.ui.ServerListUI;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;

public class EditHostListAction2 extends CallableSystemAction {

    @Override
    public void performAction() {
        ServerListUI.showServerListDialog();
    }

    @Override
    public boolean asynchronous() {
        // False makes the action run synchronously on the invoking thread instead of in the
        // background.
        return false;
    }

    @Override
    public String getName() {
        // The key is looked up in the bundle of this class's package.
        return NbBundle.getMessage(EditHostListAction2.class, "EditHostListAction_Text"); // NOI18N
    }

    @Override
    public HelpCtx getHelpCtx() {
        return new HelpCtx("Welcome_fdide_home"); // NOI18N
    }

    @Override
    protected String iconResource() {
        return null;
    }

    static final long serialVersionUID = -8705899978543961455L;

    @Override
    protected void initialize() {
        super.initialize();
        // Enabled explicitly once base initialization has run.
        setEnabled(true);
    }
}
