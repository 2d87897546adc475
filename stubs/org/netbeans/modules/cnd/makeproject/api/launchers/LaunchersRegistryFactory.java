/*
 * Stand-in for the C/C++ project support's launchers registry; its result is not used here.
 */
package org.netbeans.modules.cnd.makeproject.api.launchers;

import org.openide.filesystems.FileObject;

public final class LaunchersRegistryFactory {

    private LaunchersRegistryFactory() {
    }

    /**
     * Returns the folder itself, not a LaunchersRegistry as the real factory does.
     */
    public static Object getInstance(FileObject folder) {
        return folder;
    }
}
