/*
 * The example host: the start of the program. It does the IDE's part and no more: runs the
 * module installers, counts one use with the first usage counter offered, passes the command line
 * to sendopts, and shows a window with the layer's
 * menus and toolbars, a Projects view of the open projects and a Files view of the folder the
 * program was started in. Closing the window runs the installers' closing() and exits.
 */
package host;

import com.oracle.tools.ide.projectless.impl.ProjectLessImplModuleInstaller;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.api.sendopts.CommandException;
import org.netbeans.api.sendopts.CommandLine;
import org.netbeans.spi.project.ui.LogicalViewProvider;
import org.netbeans.modules.cnd.debugger.common2.debugger.api.EngineTypeManager;
import org.netbeans.modules.cnd.debugger.common2.debugger.spi.UserAttachAction;
import org.netbeans.modules.cnd.debugger.common2.debugger.spi.UserDebugCoreAction;
import org.netbeans.modules.cnd.spi.utils.UsagesCounterProvider;
import org.netbeans.modules.cnd.utils.ComponentType;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.awt.MenuBar;
import org.openide.cookies.InstanceCookie;
import org.openide.explorer.ExplorerManager;
import org.openide.explorer.ExplorerUtils;
import org.openide.explorer.view.BeanTreeView;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.loaders.DataFolder;
import org.openide.loaders.DataObject;
import org.openide.loaders.DataShadow;
import org.openide.modules.ModuleInstall;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;
import org.openide.util.Lookup;
import org.openide.util.SharedClassObject;
import org.openide.util.Utilities;
import org.openide.util.actions.Presenter;
import org.openide.windows.TopComponent;

/**
 * Stands in for the IDE's startup and main window and does only a small part of their work: it
 * starts three named installers instead of every module's, counts one use, hands the arguments to
 * sendopts, and builds one frame whose Projects and Files views are top components held in a
 * tabbed pane, not docked by a window system.
 */
public final class ExampleHost {

    private static final List<ModuleInstall> INSTALLERS = new ArrayList<>();

    private ExampleHost() {
    }

    public static void main(String[] args) {
        // Installers run in this list's order, and on window close each gets closing() without
        // first being asked closeOK(), which the IDE's module system asks first and which can stop
        // the exit.
        for (Class<? extends ModuleInstall> type : Arrays.asList(com.oracle.tools.usagecounting.Installer.class,
                com.oracle.tools.ide.projectless.branding.Installer.class, ProjectLessImplModuleInstaller.class)) {
            ModuleInstall installer = SharedClassObject.findObject(type, true);
            installer.restored();
            INSTALLERS.add(installer);
        }
        for (UsagesCounterProvider provider : Lookup.getDefault().lookupAll(UsagesCounterProvider.class)) {
            UsagesCounterProvider.UsagesCounter counter = provider.getUsageCounter("oss_check_update"); // NOI18N
            if (counter != null) {
                counter.count(ComponentType.getVersion(), null, new HashMap<String, String>());
                break;
            }
        }
        try {
            CommandLine.getDefault().process(args);
        } catch (CommandException ex) {
            System.err.println(ex.getLocalizedMessage());
            System.exit(ex.getExitCode());
        }
        SwingUtilities.invokeLater(ExampleHost::showWindow);
    }

    private static void showWindow() {
        JFrame frame = new JFrame("Projectless"); // NOI18N
        MenuBar menuBar = new MenuBar(DataFolder.findFolder(FileUtil.getConfigFile("Menu"))); // NOI18N
        menuBar.waitFinished();
        menuBar.add(debuggerDialogs());
        frame.setJMenuBar(menuBar);
        JPanel toolbars = new JPanel(new FlowLayout(FlowLayout.LEADING));
        for (FileObject folder : FileUtil.getConfigFile("Toolbars").getChildren()) { // NOI18N
            JToolBar toolbar = new JToolBar(folder.getName());
            for (FileObject entry : FileUtil.getOrder(Arrays.asList(folder.getChildren()), false)) {
                Object instance = instance(entry);
                if (instance instanceof Presenter.Toolbar) {
                    toolbar.add(((Presenter.Toolbar) instance).getToolbarPresenter());
                } else if (instance instanceof Action) {
                    toolbar.add((Action) instance);
                }
            }
            toolbars.add(toolbar);
        }
        final JTabbedPane views = new JTabbedPane();
        final ExplorerTab projects = new ExplorerTab("Projects", new AbstractNode(new ProjectsChildren())); // NOI18N
        File startFolder = FileUtil.normalizeFile(new File(System.getProperty("user.dir"))); // NOI18N
        // The Files view is rooted at the starting folder, not at the open projects' folders as
        // the IDE's Files window is.
        final ExplorerTab files = new ExplorerTab("Files", new FileNode(DataFolder.findFolder(FileUtil.toFileObject(startFolder)).getNodeDelegate())); // NOI18N
        views.add(projects);
        views.add(files);
        // With no window system here, switching tabs has to activate the chosen view by hand so
        // that its selection becomes the global action context.
        views.addChangeListener(e -> ((TopComponent) views.getSelectedComponent()).requestActive());
        frame.getContentPane().add(toolbars, BorderLayout.NORTH);
        frame.getContentPane().add(views, BorderLayout.CENTER);
        frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                for (ModuleInstall installer : INSTALLERS) {
                    installer.closing();
                }
                OpenProjects.getDefault().close(OpenProjects.getDefault().getOpenProjects());
                System.exit(0);
            }
        });
        frame.setSize(800, 600);
        frame.setVisible(true);
        projects.open();
        files.open();
        projects.requestActive();
    }

    /** The IDE debugger's own "Attach to Process" and "Debug Core File" dialogs, as input lines. */
    private static JMenu debuggerDialogs() {
        JMenu debug = new JMenu("Debugger"); // NOI18N
        debug.add(new JMenuItem("Attach to Process...")).addActionListener(e -> { // NOI18N
            String pid = ask("Process ID:", "Attach to Process"); // NOI18N
            if (pid != null) {
                // Host and engine are fixed to localhost and gdb and the process ID is typed in,
                // where the IDE's own attach dialog lists processes and lets the user choose the
                // engine.
                Lookup.getDefault().lookup(UserAttachAction.class).attach("localhost", pid, EngineTypeManager.getEngineTypeByID("gdb"), null); // NOI18N
            }
        });
        debug.add(new JMenuItem("Debug Core File...")).addActionListener(e -> { // NOI18N
            String core = ask("Core file:", "Debug Core File"); // NOI18N
            String executable = core == null ? null : ask("Executable (may be empty):", "Debug Core File"); // NOI18N
            if (executable != null) {
                Lookup.getDefault().lookup(UserDebugCoreAction.class).debugCore("localhost", core, // NOI18N
                        executable.trim().isEmpty() ? null : executable.trim(), EngineTypeManager.getEngineTypeByID("gdb")); // NOI18N
            }
        });
        return debug;
    }

    private static String ask(String text, String title) {
        NotifyDescriptor.InputLine line = new NotifyDescriptor.InputLine(text, title);
        return DialogDisplayer.getDefault().notify(line) == NotifyDescriptor.OK_OPTION ? line.getInputText() : null;
    }

    /** The object a layer entry (an .instance file or a shadow of one) stands for. */
    private static Object instance(FileObject entry) {
        try {
            DataObject dataObject = DataObject.find(entry);
            if (dataObject instanceof DataShadow) {
                dataObject = ((DataShadow) dataObject).getOriginal();
            }
            InstanceCookie cookie = dataObject.getLookup().lookup(InstanceCookie.class);
            return cookie == null ? null : cookie.instanceCreate();
        } catch (Exception ex) {
            ex.printStackTrace(System.err);
            return null;
        }
    }

    /** A view of nodes whose selection is the global action context while it is active. */
    private static final class ExplorerTab extends TopComponent implements ExplorerManager.Provider {

        private final ExplorerManager manager = new ExplorerManager();

        ExplorerTab(String name, Node root) {
            setName(name);
            setDisplayName(name);
            setLayout(new BorderLayout());
            BeanTreeView view = new BeanTreeView();
            view.setRootVisible(false);
            add(view, BorderLayout.CENTER);
            manager.setRootContext(root);
            associateLookup(ExplorerUtils.createLookup(manager, getActionMap()));
        }

        @Override
        public int getPersistenceType() {
            return PERSISTENCE_NEVER;
        }

        @Override
        public ExplorerManager getExplorerManager() {
            return manager;
        }
    }

    /** The logical-view node of each open project, refreshed when the open projects change. */
    private static final class ProjectsChildren extends Children.Keys<Project> implements PropertyChangeListener {

        @Override
        protected void addNotify() {
            OpenProjects.getDefault().addPropertyChangeListener(this);
            showOpenProjects();
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            if (OpenProjects.PROPERTY_OPEN_PROJECTS.equals(evt.getPropertyName())) {
                SwingUtilities.invokeLater(this::showOpenProjects);
            }
        }

        private void showOpenProjects() {
            setKeys(OpenProjects.getDefault().getOpenProjects());
        }

        @Override
        protected Node[] createNodes(Project project) {
            LogicalViewProvider view = project.getLookup().lookup(LogicalViewProvider.class);
            return view == null ? null : new Node[]{view.createLogicalView()};
        }
    }

    /** A file's node with the actions the layer registers for its MIME type first. */
    private static final class FileNode extends FilterNode {

        FileNode(Node original) {
            super(original, original.isLeaf() ? Children.LEAF : new FilterNode.Children(original) {
                @Override
                protected Node copyNode(Node node) {
                    return new FileNode(node);
                }
            });
        }

        @Override
        public Action[] getActions(boolean context) {
            List<Action> actions = new ArrayList<>();
            DataObject dataObject = getLookup().lookup(DataObject.class);
            if (dataObject != null) {
                actions.addAll(Utilities.actionsForPath("Loaders/" + dataObject.getPrimaryFile().getMIMEType() + "/Actions")); // NOI18N
            }
            actions.addAll(Arrays.asList(super.getActions(context)));
            return actions.toArray(new Action[0]);
        }
    }
}
