/*
 * Stand-in for the C/C++ project support: there are no make projects here, so it says so.
 */
package org.netbeans.modules.cnd.makeproject.api.ui.actions;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;

public final class MakeProjectPublicUtils {

    private MakeProjectPublicUtils() {
    }

    public static void askToCreateProjectFromBinary(FileObject binary) {
        DialogDisplayer.getDefault().notify(new NotifyDescriptor.Message(
                "No C/C++ project can be made from " + binary.getPath() + " in this host.")); // NOI18N
    }
}
