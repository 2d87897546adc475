/*
 * Stand-in for the IDE code model's project.
 */
package org.netbeans.modules.cnd.api.project;

import java.util.List;
import org.netbeans.modules.cnd.utils.FSPath;
import org.netbeans.modules.cnd.utils.NamedRunnable;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileSystem;
import org.openide.util.Lookup;

public interface NativeProject {

    Lookup.Provider getProject();

    FileSystem getFileSystem();

    String getProjectRoot();

    List<String> getSourceRoots();

    String getProjectDisplayName();

    List<NativeFileItem> getAllFiles();

    List<NativeFileItem> getStandardHeadersIndexers();

    NativeFileItem findFileItem(FileObject fileObject);

    List<NativeProject> getDependences();

    List<IncludePath> getSystemIncludePaths();

    List<IncludePath> getUserIncludePaths();

    List<FSPath> getSystemIncludeHeaders();

    List<FSPath> getIncludeFiles();

    List<String> getSystemMacroDefinitions();

    List<String> getUserMacroDefinitions();

    void addProjectItemsListener(NativeProjectItemsListener listener);

    void removeProjectItemsListener(NativeProjectItemsListener listener);

    void fireFilesPropertiesChanged();

    void runOnProjectReadiness(NamedRunnable task);
}
