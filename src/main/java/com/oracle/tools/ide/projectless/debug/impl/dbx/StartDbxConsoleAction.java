/*
 * Adds a menu entry that, when opened, lists up to 20 configured hosts and starts a dbx console on
 * the one the user picks. The submenu is rebuilt on each open and emptied on close, so it follows
 * changes to the host list. Picking a host runs the remote validation, then reads host info; for
 * 64-bit Linux hosts it asks for confirmation and whether to use 32-bit dbx, before opening the
 * console in the user's directory.
 */
package com.oracle.tools.ide.projectless.debug.impl.dbx;

import com.oracle.tools.ide.projectless.debug.impl.utils.DebuggerCommonIntegrationUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

import org.netbeans.modules.cnd.api.remote.ServerList;
import org.netbeans.modules.cnd.api.remote.ServerRecord;
import org.netbeans.modules.cnd.debugger.common2.debugger.remote.CndRemote;
import org.netbeans.modules.cnd.debugger.common2.utils.InfoPanel;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.netbeans.modules.nativeexecution.api.HostInfo;
import org.netbeans.modules.nativeexecution.api.util.ConnectionManager;
import org.netbeans.modules.nativeexecution.api.util.HostInfoUtils;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.Actions;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.NbBundle;
import org.openide.util.actions.Presenter;
import org.openide.util.actions.SystemAction;

public class StartDbxConsoleAction extends SystemAction implements Presenter.Menu {

    @Override
    public String getName() {
        return NbBundle.getMessage(StartDbxConsoleAction.class, "LBL_StartDbxConsole");
    }

    @Override
    public HelpCtx getHelpCtx() {
        return new HelpCtx("com.oracle.tools.ide.projectless.debug.impl.dbx.StartDbxConsoleAction");
    }

    /**
     * Left empty because the menu itself starts nothing; each host item handles its own click.
     */
    @Override
    public void actionPerformed(ActionEvent ev) {
    }

    @Override
    public JMenuItem getMenuPresenter() {
        JMenu mi = new JMenu();
        // Takes label and enabled state from this action; the false flag means the menu is not
        // treated as a popup.
        Actions.connect(mi, this, false);
        mi.addMenuListener(new MainItemListener());
        return mi;
    }
    
    
    private class MainItemListener implements MenuListener {
    
        @Override
        public void menuCanceled(MenuEvent e) {
        }
        
        @Override
        public void menuDeselected(MenuEvent e) {
            JMenu menu = (JMenu) e.getSource();
            // Clearing on close keeps menuSelected from adding the same hosts again on the next
            // open.
            menu.removeAll();
        }
        
        @Override
        public void menuSelected(MenuEvent e) {
            JMenu menu = (JMenu) e.getSource();
            int counter = 0;
            // list at most 20 hosts
            for (ServerRecord record : ServerList.getRecords()) {
                // With 25 records, items are added for the first 20 and the loop stops at the
                // 21st.
                if (counter >= 20) {
                    break;
                }
                counter++;
                // The action's display name is passed on so it can title the confirmation dialog.
                menu.add(new HostItem(record.getExecutionEnvironment(), record.getDisplayName(), getName()));
            }
        }
    }
    
    private static final class HostItem extends JMenuItem implements ActionListener {

        private final ExecutionEnvironment env;
        private final String actionName;

        public HostItem(ExecutionEnvironment env, String hostDispName, String actionName) {
            super(hostDispName);
            this.env = env;
            this.actionName = actionName;
            addActionListener(this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The item's label is passed to validation and to the console as the host name; the
            // console work is handed over as a callback.
            CndRemote.validate(getText(), new Runnable() {
                
                @Override
                public void run() {
                    // Stays false unless the 64-bit Linux dialog below sets it.
                    boolean use32Dbx = false;
                    HostInfo info = null;
                    try {
                        info = HostInfoUtils.getHostInfo(env);
                    } catch (IOException ex) {
                        // A failed lookup is only logged; info stays null, which skips the dialog
                        // and falls back to /tmp.
                        Exceptions.printStackTrace(ex);
                    } catch (ConnectionManager.CancellationException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                    if (info != null && info.getOSFamily() == HostInfo.OSFamily.LINUX
                            && info.getOS().getBitness() == HostInfo.Bitness._64) {
                        String msg = NbBundle.getMessage(StartDbxConsoleAction.class, "MSG_start_dbx_console_on_Linux", HostItem.this.getText());
                        String use32DbxMsg = NbBundle.getMessage(StartDbxConsoleAction.class, "MSG_use_32bit_dbx", HostItem.this.getText());
                        InfoPanel panel = new InfoPanel(msg, use32DbxMsg);
                        NotifyDescriptor dlg = new NotifyDescriptor.Confirmation(panel, actionName, NotifyDescriptor.OK_CANCEL_OPTION);
                        Object answer = DialogDisplayer.getDefault().notify(dlg);
                        // Read before the cancel check, but used only if the user confirms.
                        use32Dbx = panel.dontShowAgain();
                        
                        // Closing the dialog counts as cancel, so only OK continues.
                        if (answer == NotifyDescriptor.CANCEL_OPTION || answer == NotifyDescriptor.CLOSED_OPTION) {
                            return;
                        }
                    }
                    String dir = info == null ? "/tmp" : info.getUserDir();
                    DebuggerCommonIntegrationUtils.openDBXConsole(HostItem.this.getText(), dir, use32Dbx);
                }
            });
        }
    }
}
