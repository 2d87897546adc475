/*
 * Stand-in for the IDE code model's project registry: it keeps the registered projects and prints
 * one line per register and unregister with the project's name and its number of files.
 */
package org.netbeans.modules.cnd.api.project;

import java.util.ArrayList;
import java.util.List;

public final class NativeProjectRegistry {

    private static final NativeProjectRegistry DEFAULT = new NativeProjectRegistry();

    private final List<NativeProject> projects = new ArrayList<>();

    private NativeProjectRegistry() {
    }

    public static NativeProjectRegistry getDefault() {
        return DEFAULT;
    }

    public synchronized List<NativeProject> getOpenProjects() {
        return new ArrayList<>(projects);
    }

    public synchronized void register(NativeProject project) {
        projects.add(project);
        System.out.println("code model: registered " + project.getProjectDisplayName() + " with " + project.getAllFiles().size() + " files"); // NOI18N
    }

    public synchronized void unregister(NativeProject project, boolean removeStorage) {
        if (projects.remove(project)) {
            System.out.println("code model: unregistered " + project.getProjectDisplayName() + " with " + project.getAllFiles().size() + " files"); // NOI18N
        }
    }
}
