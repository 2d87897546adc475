/*
 * Replacement for the C/C++ support's remote file chooser: a JFileChooser on the local host.
 */
package org.netbeans.modules.cnd.api.remote.ui;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;

public final class RemoteFileChooserUtil {

    private RemoteFileChooserUtil() {
    }

    public static JFileChooser createFileChooser(ExecutionEnvironment env, String title, String approveButtonText,
            int mode, FileFilter[] filters, String initialPath, boolean useParent) {
        // The env argument is ignored, so this always browses local files, unlike the IDE's
        // chooser, which browses the given host's files.
        JFileChooser chooser = new JFileChooser(initialPath);
        chooser.setDialogTitle(title);
        chooser.setApproveButtonText(approveButtonText);
        chooser.setFileSelectionMode(mode);
        if (filters != null) {
            for (FileFilter filter : filters) {
                chooser.addChoosableFileFilter(filter);
            }
            chooser.setFileFilter(filters[0]);
        }
        return chooser;
    }
}
