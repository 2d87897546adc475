/*
 * Adapts a target's SourcesArtifact into a NetBeans C/C++ NativeProject so the code model can
 * parse its sources without a regular IDE project. The constructor wraps each source file in a
 * NativeFileItemImpl and keeps only those whose file object resolves on the execution
 * environment's file system. Each item takes its own includes and macros from the file's
 * CFamilySourceFileInfo. It takes system includes and macros from CompilationParameters, cached
 * per producer and language and obtained from a CompilationParametersProvider registered under
 * "cnd/projectless". Items enrol themselves in their DataObject's NativeFileItemSet, and dispose
 * withdraws them. Project-level include and macro lists are empty, listeners are ignored and
 * readiness tasks run at once.
 */
package com.oracle.tools.ide.projectless.impl.codemodel;

import com.oracle.tools.ide.projectless.api.CompilationUnitProducer;
import com.oracle.tools.ide.projectless.api.sources.CFamilySourceFileInfo;
import com.oracle.tools.ide.projectless.api.sources.CompilationParameters;
import com.oracle.tools.ide.projectless.api.sources.ProgrammingLanguage;
import com.oracle.tools.ide.projectless.api.sources.SourceFile;
import com.oracle.tools.ide.projectless.api.sources.SourcesArtifact;
import com.oracle.tools.ide.projectless.spi.sources.CompilationParametersProvider;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectUtils;
import org.netbeans.modules.cnd.api.project.IncludePath;
import org.netbeans.modules.cnd.api.project.NativeFileItem;
import org.netbeans.modules.cnd.api.project.NativeFileItemSet;
import org.netbeans.modules.cnd.api.project.NativeProject;
import org.netbeans.modules.cnd.api.project.NativeProjectItemsListener;
import org.netbeans.modules.cnd.api.remote.RemoteFileUtil;
import org.netbeans.modules.cnd.utils.CndPathUtilities;
import org.netbeans.modules.cnd.utils.FSPath;
import org.netbeans.modules.cnd.utils.NamedRunnable;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.netbeans.modules.remote.spi.FileSystemProvider;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileSystem;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

public final class CodeModelProject implements NativeProject, Lookup.Provider {

/**
 * Read once at class load; Boolean.valueOf yields true only for "true" ignoring case, so any other
 * value of the property disables code assistance, and an unset property leaves it enabled.
 */
public static final boolean CODE_ASSISTANCE_ENABLED = Boolean.valueOf(System.getProperty("dbxtool.code.assistance.enabled", "true")); // NOI18N

/**
 * Inner class, so every item reads its outer project's file system, execution environment and
 * parameter cache.
 */
public final class NativeFileItemImpl implements NativeFileItem {
    private final SourceFile file;
    /**
     * DataObject whose NativeFileItemSet currently holds this item; swapped under this item's lock
     * in initDataObject.
     */
    private DataObject lastDataObject = null;
    /**
     * Cached once non-null; a null resolution is retried on the next call.
     */
    private FileObject fileObject = null;
    private final CompilationParameters compilationParameters;

    public NativeFileItemImpl(SourceFile file) {
        this.file = file;
        CFamilySourceFileInfo info = file.getLookup().lookup(CFamilySourceFileInfo.class);
        // Requires the source file's lookup to carry CFamilySourceFileInfo. The parameters are
        // null when no provider is registered or no toolchain matched; the system getters below
        // then return empty lists.
        this.compilationParameters = getCompilationParameters(info.getProducer(), info.getProgrammingLanguageStandard().getLanguage());

        initDataObject();
    }

    /**
     * Returns at once while the current DataObject is still valid. Otherwise DataObject.find runs
     * outside the lock, and only the membership swap is synchronized.
     */
    public void initDataObject() {
        synchronized (this) {
            if (lastDataObject != null && lastDataObject.isValid()) {
                return;
            }
        }
        DataObject dataObject = null;
        FileObject fo = getFileObject();
        if (fo != null && fo.isValid()) {
            try {
                dataObject = DataObject.find(fo);
            } catch (DataObjectNotFoundException ex) {
                // FIXUP: log that
            }
        }
        synchronized (this) {
            // Reference comparison: if find returns the same object, nothing changes. If the file
            // has gone, dataObject is null and the item only leaves its old set.
            if (dataObject != lastDataObject) {
                if (lastDataObject != null) { // unmark previous as belonging to this item
                    NativeFileItemSet set = lastDataObject.getLookup().lookup(NativeFileItemSet.class);
                    if (set != null) {
                        set.remove(this);
                    }
                }
                if (dataObject != null) { // mark dao as belonging to this item
                    NativeFileItemSet set = dataObject.getLookup().lookup(NativeFileItemSet.class);
                    if (set != null) {
                        set.add(this);
                    }
                }
                lastDataObject = dataObject;
            }
        }
    }

    /**
     * Removes the item from its DataObject's set but leaves lastDataObject pointing at it; this
     * runs without taking the item's lock.
     */
    public final void dispose() {
        DataObject dao = lastDataObject;
        if (dao != null) {
            NativeFileItemSet set = dao.getLookup().lookup(NativeFileItemSet.class);
            if (set != null) {
                set.remove(this);
            }
        }
    }

    @Override
    public NativeProject getNativeProject() {
        return CodeModelProject.this;
    }

    @Override
    public boolean isExcluded() {
        return false;
    }

    @Override
    public String getAbsolutePath() {
        // Normalized against the execution environment on every call; getName returns the raw
        // location path instead.
        return RemoteFileUtil.normalizeAbsolutePath(file.getLocation().getPath(), executionEnvironment);
    }

    @Override
    public String getName() {
        return file.getLocation().getPath();
    }

    @Override
    public FileObject getFileObject() {
        if (fileObject == null) {
            this.fileObject = RemoteFileUtil.getFileObject(getAbsolutePath(), executionEnvironment);
        }
        return fileObject;
    }

    @Override
    public List<IncludePath> getSystemIncludePaths() {
        // System include paths come from the toolchain-level parameters shared by all files with
        // the same producer and language.
        return compilationParameters != null ? IncludePath.toIncludePathList(fileSystem, compilationParameters.getIncludes()) : Collections.<IncludePath>emptyList();
    }

    @Override
    public List<String> getSystemMacroDefinitions() {
        return compilationParameters != null ? mapToStrings(compilationParameters.getMacroses()) : Collections.<String>emptyList();
    }

    @Override
    public List<IncludePath> getUserIncludePaths() {
        CFamilySourceFileInfo sourceFileInfo = this.file.getLookup().lookup(CFamilySourceFileInfo.class);
        Collection<String> includes = sourceFileInfo.getIncludes();
        URI compilationDirectory = sourceFileInfo.getCompilationDirectory();
        ArrayList<String> absIncludes = new ArrayList<String>();
        for (String include :includes) {
            // Relative includes are resolved against the compilation directory, so an include
            // "inc" compiled in /src/app becomes /src/app/inc.
            absIncludes.add(CndPathUtilities.toAbsolutePath(getFileSystem(), compilationDirectory.getPath(), include));
        }
        return IncludePath.toIncludePathList(fileSystem, absIncludes);
    }

    @Override
    public List<FSPath> getSystemIncludeHeaders() {
        return compilationParameters != null ?  stringsToFSPaths(compilationParameters.getIncludeFiles())  : Collections.<FSPath>emptyList();
    }

    @Override
    public List<FSPath> getIncludeFiles() {
        return stringsToFSPaths(this.file.getLookup().lookup(CFamilySourceFileInfo.class).getIncludeFiles());
    }

    @Override
    public List<String> getUserMacroDefinitions() {
        return mapToStrings(this.file.getLookup().lookup(CFamilySourceFileInfo.class).getMacroses());
    }

    private List<FSPath> stringsToFSPaths(Collection<String> paths) {
        List<FSPath> result = new ArrayList<FSPath>(paths.size());
        for (String path :paths) {
            result.add(new FSPath(fileSystem, path));
        }
        return result;
    }

    /**
     * A null value yields a bare name, otherwise NAME=VALUE; for example {DEBUG→null, N→2} gives
     * "DEBUG" and "N=2".
     */
    private List<String> mapToStrings(Map<String, String> macroses) {
        List<String> result = new ArrayList<String>(macroses.size());
        for (Map.Entry<String, String> entry :macroses.entrySet()) {
            if (entry.getValue() == null) {
                result.add(entry.getKey());
                continue;
            }
            result.add(entry.getKey() + "=" + entry.getValue()); // NOI18N
        }
        return result;
    }

    @Override
    public NativeFileItem.Language getLanguage() {
        CFamilySourceFileInfo info = this.file.getLookup().lookup(CFamilySourceFileInfo.class);
        // C_89 and C_99 map to C, and CPP_98 and CPP_11 map to CPP; any other standard becomes
        // OTHER, as getLanguageFlavor below maps it to UNKNOWN.
        switch (info.getProgrammingLanguageStandard()) {
            case C_89:
            case C_99:
                return NativeFileItem.Language.C;
            case CPP_98:
            case CPP_11:
                return NativeFileItem.Language.CPP;
            default:
                return NativeFileItem.Language.OTHER;
        }
    }

    @Override
    public NativeFileItem.LanguageFlavor getLanguageFlavor() {
        CFamilySourceFileInfo info = this.file.getLookup().lookup(CFamilySourceFileInfo.class);
        switch (info.getProgrammingLanguageStandard()) {
            case C_89: return NativeFileItem.LanguageFlavor.C89;
            case C_99: return NativeFileItem.LanguageFlavor.C99;
            case CPP_98: return NativeFileItem.LanguageFlavor.CPP98;
            case CPP_11: return NativeFileItem.LanguageFlavor.CPP11;
            default: return NativeFileItem.LanguageFlavor.UNKNOWN;
        }
    }

}

private final SourcesArtifact sources;
/**
 * Holds only items whose file object resolved when the project was built, keyed by their
 * SourceFile.
 */
private final Map<SourceFile, NativeFileItemImpl> files = new HashMap<SourceFile, NativeFileItemImpl>();
private final FileSystem fileSystem;
private final Project project;
private final ExecutionEnvironment executionEnvironment;
/**
 * Outer EnumMap keyed by producer, inner EnumMap keyed by language; filled lazily by
 * getCompilationParameters as items are created.
 */
private final Map<CompilationUnitProducer, Map<ProgrammingLanguage, CompilationParameters>> cpCache =
        new EnumMap<CompilationUnitProducer, Map<ProgrammingLanguage, CompilationParameters>>(CompilationUnitProducer.class);
private final FileObject projectDir;

public CodeModelProject(Project project, SourcesArtifact sources, ExecutionEnvironment executionEnvironment) {
    this.sources = sources;
    this.fileSystem = FileSystemProvider.getFileSystem(executionEnvironment);
    this.project = project;
    this.executionEnvironment = executionEnvironment;
    this.projectDir = project.getProjectDirectory();

    // A dropped item has already run initDataObject, but with a null file object it found no
    // DataObject and so joined no set.
    for (SourceFile file : sources.getSourceFiles()) {
        NativeFileItemImpl item = new NativeFileItemImpl(file);
        if (item.getFileObject() != null) {
            files.put(file, item);
        }
    }
}


@Override
public Lookup.Provider getProject() {
    return project;
}

@Override
public FileSystem getFileSystem() {
    return fileSystem;
}

@Override
public String getProjectRoot() {
    return projectDir.getPath();
}

@Override
public List<String> getSourceRoots() {
    List<String> result = new ArrayList<String>();
    for (URI root : sources.getSourceRoots()) {
        result.add(root.getPath());
    }
    return result;
}

@Override
public String getProjectDisplayName() {
    return ProjectUtils.getInformation(project).getDisplayName();
}

@Override
public List<NativeFileItem> getAllFiles() {
    // Returns a fresh copy on each call, so callers cannot change the map.
    return new ArrayList<NativeFileItem>(files.values());
}

@Override
public List<NativeFileItem> getStandardHeadersIndexers() {
    return Collections.emptyList();
}

@Override
public void addProjectItemsListener(NativeProjectItemsListener l) {
}

@Override
public void removeProjectItemsListener(NativeProjectItemsListener l) {
}

@Override
public NativeFileItem findFileItem(FileObject fileObject) {
    // Linear scan; each stored item resolved a non-null file object at construction and keeps it
    // cached, so equals is called on a non-null value.
    for (NativeFileItemImpl item : files.values()) {
        if (item.getFileObject().equals(fileObject)) {
            return item;
        }
    }
    return null;
}

@Override
public List<IncludePath> getSystemIncludePaths() {
    // Project-wide lists stay empty; every include and macro setting is supplied per file item.
    return Collections.<IncludePath>emptyList();
}

@Override
public List<IncludePath> getUserIncludePaths() {
    return Collections.<IncludePath>emptyList();
}

@Override
public List<FSPath> getSystemIncludeHeaders() {
    return Collections.<FSPath>emptyList();
}

@Override
public List<FSPath> getIncludeFiles() {
    return Collections.<FSPath>emptyList();
}

@Override
public List<String> getSystemMacroDefinitions() {
    return Collections.<String>emptyList();
}

@Override
public List<String> getUserMacroDefinitions() {
    return Collections.<String>emptyList();
}

@Override
public List<NativeProject> getDependences() {
    return Collections.<NativeProject>emptyList();
}

@Override
public void runOnProjectReadiness(NamedRunnable task) {
    // Runs the task at once on the caller's thread, since the project is complete when its
    // constructor returns.
    task.run();
}

@Override
public void fireFilesPropertiesChanged() {
}

@Override
public Lookup getLookup() {
    // Builds a new lookup on each call, containing only this project.
    return Lookups.singleton(this);
}

/**
 * Withdraws every item from its DataObject's NativeFileItemSet; the files map itself is kept.
 */
public void dispose() {
    for (NativeFileItemImpl item : files.values()) {
        item.dispose();
    }
}

/**
 * Lazy two-level cache: the first call for (GNU, C) creates GNU's inner map and asks the provider,
 * and later calls return the stored value. If no provider is registered, nothing is stored, so the
 * lookup is retried and null returned. A null result from a provider is cached, because
 * containsKey then holds.
 */
private CompilationParameters getCompilationParameters(CompilationUnitProducer producer, ProgrammingLanguage language) {
    if (!cpCache.containsKey(producer)) {
        cpCache.put(producer, new EnumMap<ProgrammingLanguage, CompilationParameters>(ProgrammingLanguage.class));
    }
    if (!cpCache.get(producer).containsKey(language)) {
        CompilationParametersProvider cpp = Lookups.forPath("cnd/projectless").lookup(CompilationParametersProvider.class);
        if (cpp != null) {
            cpCache.get(producer).put(language, cpp.getCompilationParameters(producer, language, Lookups.fixed(new Object[]{executionEnvironment})));
        }
    }
    return cpCache.get(producer).get(language);
}

}
