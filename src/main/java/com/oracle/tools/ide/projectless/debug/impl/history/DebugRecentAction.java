/*
 * Offers a toolbar drop-down button that reruns the most recent entry of the global action history
 * and lists recent debug actions in its popup. getToolbarPresenter builds the popup and button on
 * its first call and rebuilds the popup on each call. The GlobalHistoryManager callbacks keep the
 * button's enabled state and menu in step once the button exists. The menu, button and bundle
 * fields are created lazily and shared by these paths.
 */
package com.oracle.tools.ide.projectless.debug.impl.history;

import com.oracle.tools.ide.projectless.debug.impl.DebugExecutorImpl;
import com.oracle.tools.ide.projectless.utils.NBIntegrationUtils;
import com.oracle.tools.ide.projectless.utils.history.ActionHistoryManager;
import com.oracle.tools.ide.projectless.utils.history.GlobalHistoryManager;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import org.openide.awt.DropDownButtonFactory;
import org.openide.util.HelpCtx;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.TopComponent;

public final class DebugRecentAction extends CallableSystemAction implements ActionHistoryManager.ActionHistoryListener {

    private JPopupMenu menu = null;
    private JButton button = null;
    private ResourceBundle bundle;

    public DebugRecentAction() {
        // Registers itself for history changes; the history callbacks refresh the toolbar button
        // once getToolbarPresenter has built it.
        GlobalHistoryManager.addActionHistoryListener(this);
    }
    
    @Override
    public boolean isEnabled() {
        // Enabled only while the global history holds at least one entry, the same test
        // performAction uses before running anything.
        return !GlobalHistoryManager.isEmpty();
    }

    @Override
    public Component getToolbarPresenter() {

        // The popup must exist before the button because createDropDownButton receives it; both
        // are created once and reused on later calls.
        if (menu == null) {
            menu = new JPopupMenu();
        }

        if (button == null) {
            button = DropDownButtonFactory.createDropDownButton(
                    new ImageIcon(ImageUtilities.loadImage("org/netbeans/modules/cnd/debugger/common2/icons/debug_most_recent24.png", true)),
                    menu);
            // Added with the button, so one click runs the most recent action once.
            button.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    performAction();
                }
            });
        }

        // Rebuilt on every call, so the popup matches the history at the moment the presenter is
        // requested, even if history callbacks fired while the button was still null.
        updateMenu();

        button.setToolTipText(getString("DEBUG_RECENT_COMMAND"));

        return button;
    }

    private void updateMenu() {
        menu.removeAll();
        // Caps the list at ten entries: the counter drops after each item is added and stops the
        // loop at zero, so an eleventh history entry is never shown.
        int counter = 10;

        for (final Action action : GlobalHistoryManager.getHistory(DebugExecutorImpl.DEBUG_HISTORY_CATEGORY)) {
            JMenuItem item = new JMenuItem(action);
            item.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // The menu is rebuilt right after the chosen entry runs, so it is read again
                    // from the current history.
                    action.actionPerformed(e);
                    updateMenu();
                }
            });
            menu.add(item);
            if (--counter == 0) {
                break;
            }
        }

        // The separator and edit entry are added even when the history is empty, so the popup
        // never ends up with no items.
        menu.addSeparator();
        JMenuItem edit = new JMenuItem(getString("EDIT_HISTORY"));
        edit.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Opens and focuses the project tab only when NBIntegrationUtils finds one;
                // otherwise the click does nothing.
                TopComponent projectTab = NBIntegrationUtils.getProjectTab();
                if (projectTab != null) {
                    projectTab.open();
                    projectTab.requestActive();
                }
            }
        });
        menu.add(edit);
    }

    @Override
    public void performAction() {
        // The action receives a null ActionEvent, so history actions run from the toolbar must not
        // depend on the event.
        if (!GlobalHistoryManager.isEmpty()) {
            GlobalHistoryManager.getHistory().first().actionPerformed(null);
        }
    }

    @Override
    protected String iconResource() {
        return "";
    }

    @Override
    public String getName() {
        return getString("DEBUG_RECENT_COMMAND");
    }

    @Override
    public HelpCtx getHelpCtx() {
        return new HelpCtx(DebugRecentAction.class);
    }

    private String getString(String s) {
        // Loads the bundle on the first lookup; a missing key makes ResourceBundle.getString throw
        // MissingResourceException.
        if (bundle == null) {
            bundle = NbBundle.getBundle(DebugRecentAction.class);
        }
        return bundle.getString(s);
    }

    @Override
    public void historyAdded(ActionHistoryManager ahm) {
        // Before the toolbar presenter is created there is nothing to refresh; it builds the
        // menu itself.
        if (button != null) {
            button.setEnabled(!GlobalHistoryManager.isEmpty());
            updateMenu();
        }
    }

    @Override
    public void historyCleared(ActionHistoryManager ahm) {
        // Same refresh as historyAdded: if the history is now empty the button is disabled and the
        // popup holds only the separator and the edit entry.
        if (button != null) {
            button.setEnabled(!GlobalHistoryManager.isEmpty());
            updateMenu();
        }
    }
}
