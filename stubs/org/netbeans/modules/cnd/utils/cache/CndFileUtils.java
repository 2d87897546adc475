/*
 * Replacement for the C/C++ support's file cache helper: a local path to its FileObject.
 */
package org.netbeans.modules.cnd.utils.cache;

import java.io.File;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;

public final class CndFileUtils {

    private CndFileUtils() {
    }

    public static FileObject toFileObject(String path) {
        return FileUtil.toFileObject(FileUtil.normalizeFile(new File(path)));
    }
}
