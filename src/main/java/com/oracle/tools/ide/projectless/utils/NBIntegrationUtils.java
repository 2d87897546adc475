package com.oracle.tools.ide.projectless.utils;

import com.oracle.tools.ide.projectless.api.Target;
import com.oracle.tools.ide.projectless.api.TargetManager;
import com.oracle.tools.ide.projectless.api.sources.SourcesArtifact;
import com.oracle.tools.ide.projectless.impl.project.TargetProject;
import com.oracle.tools.ide.projectless.impl.project.TargetProjectFactory;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectManager;
import org.netbeans.api.project.ui.OpenProjects;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileSystem;
import org.openide.filesystems.FileUtil;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.RequestProcessor;
import org.openide.windows.TopComponent;

/**
 * A set of utils to integrate NetBeans targets with global Netbeans APIs
 */
public final class NBIntegrationUtils {
    
    /**
     * Builds at most one project per target, lazily, in a fresh in-memory file system.
     */
    private static class ProjectCreator {
        private final Target target;
        private final ReadWriteLock lock = new ReentrantReadWriteLock();
        private Project project = null;
        
        public ProjectCreator(Target target) {
            this.target = target;
        }
        
        public Project getProject() {
            // The write lock covers the whole creation, so concurrent callers cannot build two
            // directories or projects. If creation fails with IOException, project stays null and
            // the next call tries again.
            lock.writeLock().lock();
            try {
                if (project == null) {
                    try {
                        FileSystem fs = FileUtil.createMemoryFileSystem();
                        FileObject projectDirectory = fs.getRoot().createFolder(TargetUtils.getFileName(target));
                        // The marker file must exist before findProject, because
                        // TargetProjectFactory recognises a directory only by it. registerTarget
                        // must also come first so that loadProject picks up the target.
                        projectDirectory.createData(TargetProjectFactory.TARGET_FILE);
                        TargetProjectFactory.registerTarget(projectDirectory, target);
                        project = ProjectManager.getDefault().findProject(projectDirectory);
                    } catch (IOException ex) {
                        ex.printStackTrace(System.err);
                    }
                }
                return project;
            } finally {
                lock.writeLock().unlock();
            }
        }
        
        /**
         * Never creates the project; this returns null until getProject has succeeded. It waits
         * while a creation holds the write lock.
         */
        public Project tryGetProject() {
            lock.readLock().lock();
            try {
                return project;
            } finally {
                lock.readLock().unlock();
            }
        }
        
        private void closeAsProject() {
            Project p = tryGetProject();
            if (p != null) {
                closeImpl(p);
            } else {
                // When no project exists yet, creation runs on RP so the caller does not wait for
                // it. The project is then built just to be closed.
                RP.post(new Runnable() {
                    @Override
                    public void run() {
                        closeImpl(getProject());
                    }
                });
            }
        }
        
        private void openAsProject() {
            Project p = tryGetProject();
            if (p != null) {
                openImpl(p);
            } else {
                RP.post(new Runnable() {
                    @Override
                    public void run() {
                        openImpl(getProject());
                    }
                });
            }
        }
        
        private static void closeImpl(Project p) {
            OpenProjects.getDefault().close(new Project[] { p });
        }
        
        private static void openImpl(Project p) {
            OpenProjects.getDefault().open(new Project[] { p }, false);
        }
    }
    
    /**
     * Guarded by cacheLock. A target keeps the same creator until removeProjects drops it.
     */
    private static final Map<Target, ProjectCreator> cache = new HashMap<>();
    private static final Object cacheLock = new Object();
    
    /**
     * Up to 16 creations or open/close requests may run in parallel.
     */
    private static final RequestProcessor RP = new RequestProcessor("NBIntegrationUtils", 16); //NOI18N
    
    private NBIntegrationUtils() { }
    
    /**
     * Convert target to Project. For most operations it works good enough. But
     * for drawbacks of temporary FileSystem approach it is better to use 
     * {@link NBIntegrationUtils#closeAsProject}/{@link NBIntegrationUtils#openAsProject}.
     * Use this method only when you need some specific project feature.
     * @param target target to convert
     * @return converted project as is
     */
    public static Project convertToProject(Target target) {
        return getCreator(target).getProject();
    }
    
    private static ProjectCreator getCreator(Target target) {
        ProjectCreator pc;
        // Check and insert under one lock, so concurrent callers for the same target share one
        // creator.
        synchronized (cacheLock) {
            pc = cache.get(target);
            if (pc == null) {
                pc = new ProjectCreator(target);
                cache.put(target, pc);
            }
        }
        return pc;
    }
    
    /**
     * Remove (close and forget) projects
     * @param targets projects to remove
     */
    public static void removeProjects(Collection<? extends TargetProject> targets) {
        if (targets == null || targets.isEmpty()) {
            return;
        }
        Collection<TargetProject> toRemove = new ArrayList<>(targets.size());
        synchronized (cacheLock) {
            for (TargetProject t : targets) {
                // Only targets still cached are closed and deleted. A target removed earlier or
                // never converted is skipped, so a repeated call does nothing for it.
                ProjectCreator pc = cache.remove(t.getTarget());
                if (pc != null) {
                    toRemove.add(t);
                }
            }
        }
        if (!toRemove.isEmpty()) {
            // All projects are closed in one batch before any directory is deleted. A failed
            // deletion is reported, but forgetTarget still runs for that target.
            OpenProjects.getDefault().close(toRemove.toArray(new TargetProject[toRemove.size()]));
            for (TargetProject project : toRemove) {
                final Target target = project.getTarget();
                try {
                    project.getProjectDirectory().getFileObject(TargetProjectFactory.TARGET_FILE).delete();
                    project.getProjectDirectory().delete();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
                TargetManager.forgetTarget(target);
            }
        }
    }
    
    /**
     * Close target as a project (doesn't remove it from {@link NBIntegrationUtils#cache}, neither works with TargetManager)
     * @param target
     */
    public static void closeAsProject(Target target) {
        getCreator(target).closeAsProject();
    }
    
    /**
     * Open target as a project (doesn't remove it from {@link NBIntegrationUtils#cache}, neither works with TargetManager)
     * @param target
     */
    public static void openAsProject(Target target) {
        getCreator(target).openAsProject();
    }

    
    public static TopComponent getProjectTab() {
        String className = "org.netbeans.modules.project.ui.ProjectTab"; //NOI18N
        String methodName = "findDefault"; //NOI18N
        String componentName = "projectTabLogical_tc"; //NOI18N
        Class<?> refClass = null;
        // ProjectTab is reached by name and reflection. A missing class, missing method or any
        // failure while invoking yields null.
        ClassLoader loader = Lookup.getDefault().lookup(ClassLoader.class);
        try {
            if (loader == null) {
                refClass = Class.forName(className);
            } else {
                refClass = Class.forName(className, true, loader);
            }
        } catch (ClassNotFoundException ex) {
            // DoNothing
        }
        if (refClass != null) {
            try {
                Method method = refClass.getMethod(methodName, String.class);
                Object ret = method.invoke(null, componentName);
                if (ret == null || !(ret instanceof TopComponent)) {
                    return null;
                }
                return (TopComponent) ret;
            } catch (Exception ex) {
                // DoNothing
            }
        }
        return null;
    }    
    
    /**
     * Get project ({@link TargetProject}) which owns the specified file.
     * This API doesn't create any new projects, so you may work only with ones
     * created/accessible via {@link NBIntegrationUtils#convertToProject(com.oracle.tools.ide.projectless.api.Target) API}.
     * Projects are identified by source root prefix.
     * @param file file which you need to find owner for
     * @return owner of the file or null when file is from unknown files 
     * (not from any prefix).
     */
    public static Project getFileOwner(FileObject file) {
        if (file == null) {
            return null;
        }
        Set<Target> targets;
        synchronized (cacheLock) {
            // The keys are copied under the lock so the loop and the lookups run without holding
            // cacheLock.
            targets = new HashSet<>(cache.keySet());
        }
        for (Target target : targets) {
            SourcesArtifact sources = target.getLookup().lookup(SourcesArtifact.class);
            if (sources != null) {
                for (URI root : sources.getSourceRoots()) {
                    // This is a plain string prefix test. With overlapping roots, the winner
                    // depends on HashSet iteration order, which is unspecified.
                    if (file.getPath().startsWith(root.getPath())) {
                        // This is null when the file matches but the target's project has not been
                        // created yet.
                        return getCreator(target).tryGetProject();
                    }
                }
            }
        }
        return null;
    }
}
