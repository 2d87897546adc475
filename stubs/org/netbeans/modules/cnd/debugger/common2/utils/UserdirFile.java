/*
 * Stand-in for the IDE debugger's user-folder file: <netbeans.user>/<module>/<folder>/<name>.
 */
package org.netbeans.modules.cnd.debugger.common2.utils;

import java.io.File;

public final class UserdirFile {

    private final File file;

    public UserdirFile(String moduleFolderName, String folderName, String fileName) {
        File root = new File(System.getProperty("netbeans.user", System.getProperty("java.io.tmpdir"))); // NOI18N
        this.file = new File(new File(new File(root, moduleFolderName), folderName), fileName);
    }

    public File getFile() {
        return file;
    }
}
