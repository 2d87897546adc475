/*
 * Replacement for the C/C++ support's remote file helpers, for the local host (a remote
 * environment answers null or false).
 */
package org.netbeans.modules.cnd.api.remote;

import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.netbeans.modules.remote.spi.FileSystemProvider;
import org.openide.filesystems.FileObject;

public final class RemoteFileUtil {

    private RemoteFileUtil() {
    }

    public static FileObject getFileObject(String path, ExecutionEnvironment env) {
        return FileSystemProvider.getFileObject(env, path);
    }

    public static String getAbsolutePath(FileObject fileObject) {
        return fileObject.getPath().startsWith("/") ? fileObject.getPath() : "/" + fileObject.getPath(); // NOI18N
    }

    public static String normalizeAbsolutePath(String path, ExecutionEnvironment env) {
        return FileSystemProvider.normalizeAbsolutePath(path, env);
    }

    public static boolean fileExists(String path, ExecutionEnvironment env) {
        return getFileObject(path, env) != null;
    }
}
