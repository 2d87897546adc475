/*
 * Replacement for the C/C++ support's path helpers (no registry serves them): plain string work on
 * '/'-separated paths, only the members this module calls.
 */
package org.netbeans.modules.cnd.utils;

import org.openide.filesystems.FileSystem;

public final class CndPathUtilities {

    private CndPathUtilities() {
    }

    public static String getBaseName(String path) {
        if (path == null) {
            return null;
        }
        String trimmed = path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path; // NOI18N
        return trimmed.substring(trimmed.lastIndexOf('/') + 1);
    }

    public static String getDirName(String path) {
        if (path == null) {
            return null;
        }
        int index = path.lastIndexOf('/');
        if (index < 0) {
            return null;
        }
        return index == 0 ? "/" : path.substring(0, index); // NOI18N
    }

    /**
     * Only a leading '/' counts; the real helper also takes Windows drive paths.
     */
    public static boolean isPathAbsolute(String path) {
        return path != null && path.startsWith("/"); // NOI18N
    }

    public static String toAbsolutePath(FileSystem fileSystem, String baseDir, String path) {
        if (isPathAbsolute(path) || baseDir == null) {
            return path;
        }
        return java.nio.file.Paths.get(baseDir, path).normalize().toString();
    }
}
