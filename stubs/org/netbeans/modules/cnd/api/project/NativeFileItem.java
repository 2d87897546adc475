/*
 * Stand-in for the IDE code model's source file item.
 */
package org.netbeans.modules.cnd.api.project;

import java.util.List;
import org.netbeans.modules.cnd.utils.FSPath;
import org.openide.filesystems.FileObject;

public interface NativeFileItem {

    /**
     * Fewer values than the IDE's enum, which also names Fortran and header files.
     */
    enum Language {
        C, CPP, OTHER
    }

    enum LanguageFlavor {
        UNKNOWN, C89, C99, CPP98, CPP11
    }

    NativeProject getNativeProject();

    FileObject getFileObject();

    String getAbsolutePath();

    String getName();

    List<IncludePath> getSystemIncludePaths();

    List<IncludePath> getUserIncludePaths();

    List<FSPath> getSystemIncludeHeaders();

    List<FSPath> getIncludeFiles();

    List<String> getSystemMacroDefinitions();

    List<String> getUserMacroDefinitions();

    Language getLanguage();

    LanguageFlavor getLanguageFlavor();

    boolean isExcluded();
}
