/*
 * Replacement for the C/C++ support's file-system path value: a path on a given file system.
 */
package org.netbeans.modules.cnd.utils;

import org.openide.filesystems.FileSystem;

public final class FSPath {

    private final FileSystem fileSystem;
    private final String path;

    public FSPath(FileSystem fileSystem, String path) {
        this.fileSystem = fileSystem;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return path;
    }
}
