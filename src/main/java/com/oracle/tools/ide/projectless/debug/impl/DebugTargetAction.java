/*
 * A system action that offers the debug-executable command: its name comes from a resource bundle,
 * it shows a fixed icon, and running it hands off to a DebugActionPerformer.
 */
package com.oracle.tools.ide.projectless.debug.impl;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.SystemAction;

public class DebugTargetAction extends SystemAction {

    private DebugActionPerformer performer = null;
    private ResourceBundle bundle;

    public String getName() {
        return getString("DEBUG_EXECUTABLE_COMMAND");//NOI18N
    }

    public HelpCtx getHelpCtx() {
        return new HelpCtx(DebugTargetAction.class);
    }

    public void actionPerformed(ActionEvent ev) {
        // The performer is created on first use and then reused for every later invocation.
        if (performer == null)
            performer = new DebugActionPerformer();

        performer.perform();
    }

    @Override
    protected String iconResource() {
        return "org/netbeans/modules/cnd/debugger/common2/icons/debug_executable.png"; // NOI18N
    }

    private String getString(String key) {
        // The bundle is loaded lazily from DebugTargetNodeAction's bundle and cached after the
        // first lookup.
        if (bundle == null)
            bundle = NbBundle.getBundle(DebugTargetNodeAction.class);
        return bundle.getString(key);
    }
}
