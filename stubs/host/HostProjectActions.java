/*
 * Stand-in for the IDE's common project actions (its projects UI). Of them this module uses only
 * "Properties", which opens the selected project's customizer; the others are not offered here.
 */
package host;

import java.awt.event.ActionEvent;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import org.netbeans.api.project.Project;
import org.netbeans.modules.project.uiapi.ActionsFactory;
import org.netbeans.spi.project.ui.CustomizerProvider;
import org.netbeans.spi.project.ui.support.FileActionPerformer;
import org.netbeans.spi.project.ui.support.ProjectActionPerformer;
import org.openide.util.ContextAwareAction;
import org.openide.util.Utilities;

public final class HostProjectActions implements ActionsFactory {

    @Override
    public Action customizeProjectAction() {
        return new AbstractAction("Properties") { // NOI18N
            @Override
            public void actionPerformed(ActionEvent e) {
                Project project = Utilities.actionsGlobalContext().lookup(Project.class);
                CustomizerProvider customizer = project == null ? null : project.getLookup().lookup(CustomizerProvider.class);
                if (customizer != null) {
                    customizer.showCustomizer();
                }
            }
        };
    }

    /**
     * Every action other than Properties is null here, where the IDE's factory returns a working
     * action, so callers must cope with null.
     */
    @Override
    public Action setAsMainProjectAction() {
        return null;
    }

    @Override
    public Action openSubprojectsAction() {
        return null;
    }

    @Override
    public Action closeProjectAction() {
        return null;
    }

    @Override
    public Action newFileAction() {
        return null;
    }

    @Override
    public Action deleteProjectAction() {
        return null;
    }

    @Override
    public Action copyProjectAction() {
        return null;
    }

    @Override
    public Action moveProjectAction() {
        return null;
    }

    @Override
    public Action newProjectAction() {
        return null;
    }

    @Override
    public ContextAwareAction projectCommandAction(String command, String name, Icon icon) {
        return null;
    }

    @Override
    public Action projectSensitiveAction(ProjectActionPerformer performer, String name, Icon icon) {
        return null;
    }

    @Override
    public Action mainProjectCommandAction(String command, String name, Icon icon) {
        return null;
    }

    @Override
    public Action mainProjectSensitiveAction(ProjectActionPerformer performer, String name, Icon icon) {
        return null;
    }

    @Override
    public Action fileCommandAction(String command, String name, Icon icon) {
        return null;
    }

    @Override
    public Action fileSensitiveAction(FileActionPerformer performer, String name, Icon icon) {
        return null;
    }

    @Override
    public Action renameProjectAction() {
        return null;
    }

    @Override
    public Action setProjectConfigurationAction() {
        return null;
    }
}
