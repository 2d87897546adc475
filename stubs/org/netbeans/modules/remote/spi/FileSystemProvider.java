/*
 * Replacement for the remote file-system SPI: the local host's file system only. A remote
 * environment answers null: there are no remote hosts here.
 */
package org.netbeans.modules.remote.spi;

import java.io.File;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironmentFactory;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileStateInvalidException;
import org.openide.filesystems.FileSystem;
import org.openide.filesystems.FileUtil;

public final class FileSystemProvider {

    private FileSystemProvider() {
    }

    public static FileSystem getFileSystem(ExecutionEnvironment env) {
        if (env != null && !env.isLocal()) {
            return null;
        }
        try {
            return FileUtil.toFileObject(new File("/")).getFileSystem(); // NOI18N
        } catch (FileStateInvalidException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public static FileObject getFileObject(ExecutionEnvironment env, String path) {
        if (env != null && !env.isLocal() || path == null || !path.startsWith("/")) { // NOI18N
            return null;
        }
        return FileUtil.toFileObject(FileUtil.normalizeFile(new File(path)));
    }

    public static String normalizeAbsolutePath(String path, ExecutionEnvironment env) {
        return path == null ? null : FileUtil.normalizeFile(new File(path)).getPath();
    }

    /**
     * The file object is ignored and every file gives the local environment in this stub, unlike
     * the remote SPI, which gives the environment of the file's host.
     */
    public static ExecutionEnvironment getExecutionEnvironment(FileObject fileObject) {
        return ExecutionEnvironmentFactory.getLocal();
    }

    public static char getFileSeparatorChar(ExecutionEnvironment env) {
        return '/';
    }
}
