/*
 * Stand-in for the IDE code model's include folder.
 */
package org.netbeans.modules.cnd.api.project;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import org.netbeans.modules.cnd.utils.FSPath;
import org.openide.filesystems.FileSystem;

public final class IncludePath {

    private final FSPath path;

    private IncludePath(FSPath path) {
        this.path = path;
    }

    public static List<IncludePath> toIncludePathList(FileSystem fileSystem, Collection<String> paths) {
        List<IncludePath> result = new ArrayList<>();
        for (String path : paths) {
            result.add(new IncludePath(new FSPath(fileSystem, path)));
        }
        return result;
    }

    @Override
    public String toString() {
        return path.getPath();
    }
}
