/*
 * Root node of a target project in the projects view. Its children are made lazily by
 * SourceRootsFactory, which turns the target's SourcesArtifact roots into file objects and shows
 * them through their data-object nodes. Target change events and "configurations" property events
 * both feed one task on a single-thread RequestProcessor, scheduled with a 500 ms delay. That task
 * clears the cached display name and rebuilds the children. It then fires icon and name changes on
 * the event thread. The context menu lists each executor's actions, each followed by its history
 * submenu, then delete, customize and the layer-registered project actions.
 */
package com.oracle.tools.ide.projectless.impl.project;

import com.oracle.tools.ide.projectless.api.Executor;
import com.oracle.tools.ide.projectless.api.sources.SourcesArtifact;
import com.oracle.tools.ide.projectless.utils.NBIntegrationUtils;
import com.oracle.tools.ide.projectless.utils.RemoteUtils;
import com.oracle.tools.ide.projectless.utils.history.ActionHistoryProvider;

import java.awt.EventQueue;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.netbeans.api.project.ProjectInformation;
import org.netbeans.api.project.ProjectUtils;
import org.netbeans.modules.cnd.api.remote.RemoteFileUtil;
import org.netbeans.spi.project.ui.support.CommonProjectActions;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.filesystems.FileObject;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataObjectNotFoundException;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.ChildFactory;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.util.ImageUtilities;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.Utilities;
import org.openide.util.actions.Presenter;
import org.openide.util.lookup.Lookups;

public class DefaultTargetRootNode extends AbstractNode implements PropertyChangeListener, ChangeListener{
    
    /**
     * Scheduling a task that has not yet run moves it to the new time, so several events within
     * 500 ms lead to a single rebuild.
     */
    private final RequestProcessor.Task stateChangedTask;
    private final RequestProcessor annotationRP;
    private static final int WAIT_DELAY = 500;
    private final TargetProject project;
    /**
     * Filled from the target's display name on first use, and reset to null by the state-change
     * task so the next call reads it again.
     */
    private String displayName = null;
    /**
     * One instance shared by every root node. It acts on the TargetProjects in the global
     * selection, not on a particular node.
     */
    private static final DeleteAction DELETE_ACTION = new DeleteAction();
       
    public DefaultTargetRootNode(final TargetProject project){
        // The ChildFactory is created only when children are first needed. False makes createKeys
        // run synchronously.
        super(Children.createLazy(new Callable<Children>() {
            @Override
            public Children call() throws Exception {
                return Children.create(new SourceRootsFactory(project), false);
            }
        }), Lookups.singleton(project));
        this.project = project;
        // Throughput 1, so rebuilds never overlap.
        annotationRP = new RequestProcessor("DefaultTargetProjectLogicalView.AnnotationUpdater " + project, 1); // NOI18N
        // Created as already finished, so it runs only when stateChanged schedules it.
        stateChangedTask = annotationRP.create(new StateChangeRunnableImpl(), true);
        setValue("Project", project); // NOI18N
        // Display-name, name, icon and "configurations" changes of the project arrive in
        // propertyChange below.
        ProjectUtils.getInformation(this.project).addPropertyChangeListener(this);
    }
    
    @Override
    public Image getIcon(int type) {
        return ImageUtilities.loadImage("com/oracle/tools/ide/projectless/resources/icon.png"); // NOI18N
    }

    @Override
    public Image getOpenedIcon(int type) {
        return getIcon(type);
    }

    @Override
    public String getShortDescription() {
        return getDisplayName();
    }

    @Override
    public String getDisplayName() {
        if (displayName == null) {
            displayName = project.getTarget().getDisplayName();
        }
        return displayName;
    }

    @Override
    public Node.PropertySet[] getPropertySets() {
        return super.getPropertySets();
    }

    @Override
    public Action[] getActions(boolean context) {
        final ArrayList<Action> result = new ArrayList<Action>();

        // Per executor: each action, a history submenu after it when it has history, then a
        // separator.
        for (final Executor executor : project.getTarget().getLookup().lookupAll(Executor.class)) {
            ActionHistoryProvider hp = executor.getLookup().lookup(ActionHistoryProvider.class);

            for (final Action action : executor.getActions()) {
                result.add(action);
                if (hp != null) {
                    final Collection<? extends Action> history = hp.getHistory(action);

                    if (!history.isEmpty()) {
                        // The group only provides a submenu named after the action plus the
                        // localized HISTORY text, holding the history actions. Choosing the group
                        // itself does nothing.
                        result.add(new ActionGroup() {
                            @Override
                            public JMenuItem getPopupPresenter() {
                                JMenu result = new JMenu(action.getValue(Action.NAME) + " " + NbBundle.getMessage(TargetProject.class, "HISTORY"));

                                for (Action subAction : history) {
                                    result.add(subAction);
                                }

                                return result;
                            }
                        });
                    }
                }
            }
            // A null entry in a NetBeans action array is shown as a separator.
            result.add(null);
        }

        result.add(DELETE_ACTION);

        // Delete and customize follow all executor entries. The actions registered under the
        // projectless layer folder come last.
        result.add(CommonProjectActions.customizeProjectAction());
        
        result.addAll(Utilities.actionsForPath("Projects/com-oracle-tools-ide-projectless/Actions"));
        return result.toArray(new Action[0]);
    }
    

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // The node name is refreshed from the project information on every event, before the
        // specific change is fired.
        setName(ProjectUtils.getInformation(project).getDisplayName());

        String prop = evt.getPropertyName();

        if (ProjectInformation.PROP_DISPLAY_NAME.equals(prop)) {
            fireDisplayNameChange(null, null);
        } else if (ProjectInformation.PROP_NAME.equals(prop)) {
            fireNameChange(null, null);
        } else if (ProjectInformation.PROP_ICON.equals(prop)) {
            fireIconChange();
        } else if ("configurations".equals(prop)) { // NOI18N
            // A configuration change takes the same delayed rebuild path as a target change.
            stateChanged(null);
        }
    }
    private final class StateChangeRunnableImpl implements Runnable {

        StateChangeRunnableImpl() {
        }

        @Override
        public void run() {
            // The next getDisplayName call reads the target's current name again.
            displayName = null;
            setChildren(Children.LEAF); // reset first so the children get recreated
            setChildren(Children.createLazy(new Callable<Children>() {
            @Override
                public Children call() throws Exception {
                    return Children.create(new SourceRootsFactory(project), false);
                }
            }));
            

            // The rebuild runs on annotationRP. The node change events are then fired on the event
            // thread.
            EventQueue.invokeLater(new VisualUpdater());
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        if (stateChangedTask != null) {
            stateChangedTask.schedule(WAIT_DELAY);
        }
    }

    private final static class SourceRootsFactory extends ChildFactory<FileObject> {
        private final TargetProject targetProject;

        public SourceRootsFactory(TargetProject targetProject) {
            this.targetProject = targetProject;
        }

        @Override
        protected boolean createKeys(List<FileObject> toPopulate) {
            // Returning true ends key creation. A missing project or SourcesArtifact gives a node
            // with no children.
            if (targetProject == null) {
                return true;
            }

            SourcesArtifact sources = targetProject.getTarget().getLookup().lookup(SourcesArtifact.class);

            if (sources == null) {
                return true;
            }

            for (URI root : sources.getSourceRoots()) {
                // Each root's path is resolved on the execution environment taken from that root
                // URI, so remote roots become remote file objects. Roots that do not resolve are
                // skipped.
                FileObject fo = RemoteFileUtil.getFileObject(root.getPath(), RemoteUtils.getExecutionEnvironment(root));

                if (fo != null) {
                    toPopulate.add(fo);
                }
            }
            
            return true;
        }

        @Override
        protected Node createNodeForKey(FileObject key) {
            // The artifact is checked again because it may be gone by the time nodes are made. A
            // bare leaf node stands in for the key.
            if (targetProject == null || targetProject.getTarget().getLookup().lookup(SourcesArtifact.class) == null) {
                return new AbstractNode(Children.LEAF);
            }

            DataObject obj = null;
            try {
                obj = DataObject.find(key);
            } catch (DataObjectNotFoundException ex) {
            }

            // A clone, because a node can belong to only one parent and the delegate may already
            // be shown elsewhere. When no data object is found, the node is an empty leaf.
            return obj != null ? obj.getNodeDelegate().cloneNode() : new AbstractNode(Children.LEAF);
        }
    }

    /**
     * Base of the history submenu entries. Only getPopupPresenter matters.
     */
    private static abstract class ActionGroup extends AbstractAction implements Presenter.Popup {

        @Override
        public void actionPerformed(ActionEvent e) {
            // ignore
        }
    }

    private final class VisualUpdater implements Runnable {
        @Override
        public void run() {
            fireIconChange();
            fireOpenedIconChange();
            fireDisplayNameChange(null, null);
        }
    }

    private static final class DeleteAction extends AbstractAction {

        @Override
        public Object getValue(String key) {
            // Only NAME is answered. Every other key, icons and accelerators included, yields
            // null.
            if (key.equals(NAME)) {
                return NbBundle.getMessage(DefaultTargetProjectLogicalView.class, "DELETE_ACTION");
            }
            return null;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public void actionPerformed(java.awt.event.ActionEvent ae) {
            NotifyDescriptor d = new NotifyDescriptor.Confirmation(
                    NbBundle.getMessage(DefaultTargetProjectLogicalView.class, "DELETE_ACTION_MESSAGE"),
                    NbBundle.getMessage(DefaultTargetProjectLogicalView.class, "DELETE_ACTION_TITLE"),
                    NotifyDescriptor.YES_NO_OPTION);

            if (DialogDisplayer.getDefault().notify(d) == NotifyDescriptor.YES_OPTION) {
                // Removes every TargetProject in the global selection, which is several projects
                // when several nodes are selected.
                Collection<? extends TargetProject> targets = Utilities.actionsGlobalContext().lookupAll(TargetProject.class);

                NBIntegrationUtils.removeProjects(targets);
            }
        }
    }
}
