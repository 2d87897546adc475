/*
 * Stand-in for the C/C++ support's host list dialog: a dialog listing the hosts of ServerList.
 */
package org.netbeans.modules.cnd.api.remote.ui;

import java.util.concurrent.atomic.AtomicReference;
import javax.swing.JList;
import javax.swing.JScrollPane;
import org.netbeans.modules.cnd.api.remote.ServerList;
import org.netbeans.modules.cnd.api.remote.ServerRecord;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;

public final class ServerListUI {

    private ServerListUI() {
    }

    public static boolean showServerListDialog() {
        return showServerListDialog(new AtomicReference<ExecutionEnvironment>());
    }

    public static boolean showServerListDialog(AtomicReference<ExecutionEnvironment> selectedEnv) {
        // This offers only ServerList's records, with no way to add, edit or remove a host, unlike
        // the IDE's host list dialog, which manages them.
        JList<ServerRecord> list = new JList<>(ServerList.getRecords().toArray(new ServerRecord[0]));
        list.setSelectedValue(ServerList.get(selectedEnv.get()), true);
        DialogDescriptor descriptor = new DialogDescriptor(new JScrollPane(list), "Hosts"); // NOI18N
        if (DialogDisplayer.getDefault().notify(descriptor) != DialogDescriptor.OK_OPTION) {
            return false;
        }
        if (list.getSelectedValue() != null) {
            selectedEnv.set(list.getSelectedValue().getExecutionEnvironment());
        }
        return true;
    }
}
