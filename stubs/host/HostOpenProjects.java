/*
 * Stand-in for the IDE's open-projects list (its projects UI): it keeps the open projects once
 * each, runs their ProjectOpenedHooks on open and close, and tells listeners.
 */
package host;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.api.project.ui.ProjectGroup;
import org.netbeans.api.project.ui.ProjectGroupChangeListener;
import org.netbeans.modules.project.uiapi.OpenProjectsTrampoline;
import org.netbeans.modules.project.uiapi.ProjectOpenedTrampoline;
import org.netbeans.spi.project.ui.ProjectOpenedHook;
import org.openide.explorer.ExplorerManager;

public final class HostOpenProjects implements OpenProjectsTrampoline {

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
    private final List<Project> open = new ArrayList<>();
    private Project main;

    @Override
    public synchronized Project[] getOpenProjectsAPI() {
        return open.toArray(new Project[0]);
    }

    @Override
    public void openAPI(Project[] projects, boolean openRequiredProjects, boolean showProgress) {
        Project[] before = getOpenProjectsAPI();
        for (Project project : projects) {
            synchronized (this) {
                if (open.contains(project)) {
                    continue;
                }
                open.add(project);
            }
            for (ProjectOpenedHook hook : project.getLookup().lookupAll(ProjectOpenedHook.class)) {
                ProjectOpenedTrampoline.DEFAULT.projectOpened(hook);
            }
        }
        pcs.firePropertyChange(OpenProjects.PROPERTY_OPEN_PROJECTS, before, getOpenProjectsAPI());
    }

    @Override
    public void closeAPI(Project[] projects) {
        Project[] before = getOpenProjectsAPI();
        for (Project project : projects) {
            synchronized (this) {
                if (!open.remove(project)) {
                    continue;
                }
            }
            for (ProjectOpenedHook hook : project.getLookup().lookupAll(ProjectOpenedHook.class)) {
                ProjectOpenedTrampoline.DEFAULT.projectClosed(hook);
            }
        }
        pcs.firePropertyChange(OpenProjects.PROPERTY_OPEN_PROJECTS, before, getOpenProjectsAPI());
    }

    @Override
    public Future<Project[]> openProjectsAPI() {
        // Completed at once, where the IDE's future waits for projects that are still being opened
        // at startup.
        return CompletableFuture.completedFuture(getOpenProjectsAPI());
    }

    @Override
    public void addPropertyChangeListenerAPI(PropertyChangeListener listener, Object source) {
        pcs.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListenerAPI(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    @Override
    public Project getMainProject() {
        return main;
    }

    @Override
    public void setMainProject(Project project) {
        main = project;
    }

    @Override
    public ProjectGroup getActiveProjectGroupAPI() {
        return null;
    }

    @Override
    public void addProjectGroupChangeListenerAPI(ProjectGroupChangeListener listener) {
    }

    @Override
    public void removeProjectGroupChangeListenerAPI(ProjectGroupChangeListener listener) {
    }

    @Override
    public ExplorerManager createLogicalView() {
        // A new, empty manager on each call, not the manager of a projects view as in the IDE.
        return new ExplorerManager();
    }

    @Override
    public ExplorerManager createPhysicalView() {
        return new ExplorerManager();
    }
}
