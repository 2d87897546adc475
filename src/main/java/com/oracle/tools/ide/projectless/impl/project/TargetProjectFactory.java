/*
 * Treats a directory as a project when it has a child named TARGET_FILE, and builds a
 * TargetProject from that directory plus a target registered for it beforehand. registerTarget
 * fills a static map keyed by directory, and loadProject takes the entry out again, so
 * registration must come before the project is loaded.
 */
package com.oracle.tools.ide.projectless.impl.project;

import com.oracle.tools.ide.projectless.api.Target;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ProjectFactory;
import org.netbeans.spi.project.ProjectState;
import org.openide.filesystems.FileObject;

public class TargetProjectFactory implements ProjectFactory {
    
    public static final String TARGET_FILE = "projectless.target";
    
    /**
     * Static, so it is shared by every factory instance; a ConcurrentHashMap rejects null keys and
     * values, so registering a null target throws NullPointerException.
     */
    private static final Map<FileObject, Target> targetsCache = new ConcurrentHashMap<>();
    
    /**
     * Register target for a future project opening
     * @param projectDirectory directory to attach target to
     * @param target target to attach
     */
    public static void registerTarget(FileObject projectDirectory, Target target) {
        targetsCache.put(projectDirectory, target);
    }

    @Override
    public boolean isProject(FileObject projectDirectory) {
        return projectDirectory.getFileObject(TARGET_FILE) != null;
    }

    @Override
    public Project loadProject(FileObject dir, ProjectState state) throws IOException {
        // With no registered target for dir, get returns null and the project is built with a null
        // target.
        Project result = isProject(dir) ? new TargetProject(dir, state, targetsCache.get(dir)) : null;
        // Removed even when dir is not a project, so each registration is consumed by at most one
        // load.
        targetsCache.remove(dir);
        return result;
    }

    @Override
    public void saveProject(Project project) throws IOException, ClassCastException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
    
}
