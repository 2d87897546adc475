/*
 * Presents a Target as an IDE project. The project's lookup is built once, on first request, and
 * holds the project state, a ProjectInformation that reads its names from the target, a logical
 * view, a customizer and a Sources view of the target's source roots. When the target offers a
 * VisualizationLifecycle, the lookup also holds an open/close hook that reports UI visibility to
 * it. The view and the customizer come from the first factory under cnd/projectless that returns
 * non-null; otherwise built-in defaults are used. The default customizer gets a UI for each target
 * Configuration that has a matching factory and merges their categories by display name into a
 * dialog. Its property sheets edit temporary values, which OK accepts and closing the window rolls
 * back.
 */
package com.oracle.tools.ide.projectless.impl.project;

import com.oracle.tools.ide.projectless.api.Configuration;
import com.oracle.tools.ide.projectless.api.Target;
import com.oracle.tools.ide.projectless.api.lifecycle.VisualizationLifecycle;
import com.oracle.tools.ide.projectless.api.sources.SourcesArtifact;
import com.oracle.tools.ide.projectless.api.ui.AppendAbilityProvider;
import com.oracle.tools.ide.projectless.api.ui.CategoryUI;
import com.oracle.tools.ide.projectless.api.ui.ConvertAbilityProvider;
import com.oracle.tools.ide.projectless.api.ui.CustomEditorsProvider;
import com.oracle.tools.ide.projectless.api.ui.Displayable;
import com.oracle.tools.ide.projectless.api.ui.DomainValuesProvider;
import com.oracle.tools.ide.projectless.api.ui.EditAbilityProvider;
import com.oracle.tools.ide.projectless.api.ui.ItemConfigurationUI;
import com.oracle.tools.ide.projectless.api.ui.PropertyUI;
import com.oracle.tools.ide.projectless.spi.ui.TargetConfigurationUIFactory;
import com.oracle.tools.ide.projectless.spi.ui.TargetProjectCustomizerFactory;
import com.oracle.tools.ide.projectless.spi.ui.TargetProjectLogicalViewProviderFactory;
import com.oracle.tools.ide.projectless.utils.RemoteUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorSupport;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectInformation;
import org.netbeans.api.project.ProjectUtils;
import org.netbeans.api.project.SourceGroup;
import org.netbeans.api.project.Sources;
import org.netbeans.modules.cnd.api.remote.RemoteFileUtil;
import org.netbeans.spi.project.ProjectState;
import org.netbeans.spi.project.support.GenericSources;
import org.netbeans.spi.project.ui.CustomizerProvider;
import org.netbeans.spi.project.ui.LogicalViewProvider;
import org.netbeans.spi.project.ui.ProjectOpenedHook;
import org.netbeans.spi.project.ui.support.ProjectCustomizer;
import org.netbeans.spi.project.ui.support.ProjectCustomizer.Category;
import org.openide.explorer.propertysheet.ExPropertyEditor;
import org.openide.explorer.propertysheet.InplaceEditor;
import org.openide.explorer.propertysheet.PropertyEnv;
import org.openide.filesystems.FileObject;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;
import org.openide.util.ChangeSupport;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.Lookups;

public final class TargetProject implements Project, ChangeListener {

    private final FileObject projectDirectory;
    private final ProjectState state;
    /**
     * Built on the first getLookup call and reused afterwards. Reads and writes happen only while
     * holding lookupLock.
     */
    private Lookup lookUp;
    private final Object lookupLock = new Object();
    private final Target target;

    /**
     * Registers this project as a change listener on its target, so stateChanged runs whenever the
     * target fires.
     */
    public TargetProject(FileObject projectDirectory, ProjectState state, Target target) {
        this.projectDirectory = projectDirectory;
        this.state = state;
        this.target = target;
        this.target.addChangeListener(this);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Events from any other source are ignored. Looking up Info builds the lookup if it does
        // not exist yet, and Info is always added there, so info is non-null.
        if (target == e.getSource()) {
            Info info = getLookup().lookup(Info.class);
            // Old and new values are both null, and PropertyChangeSupport suppresses only equal
            // non-null pairs, so listeners always receive this event and re-read the name from the
            // target.
            info.firePropertyChange(ProjectInformation.PROP_NAME);
            DefaultTargetProjectCustomizer cz = getLookup().lookup(DefaultTargetProjectCustomizer.class);
            // Rebuilds the configuration UIs. The dialog picks them up because showCustomizer
            // calls init each time. A customizer from a factory is not a default one.
            if (cz != null) {
                cz.stateChanged();
            }
        }
    }

    public Target getTarget() {
        return target;
    }

    @Override
    public FileObject getProjectDirectory() {

        return projectDirectory;
    }

    @Override
    public Lookup getLookup() {
        // The lock ensures that concurrent first calls build exactly one lookup, so the factories
        // and the defaults are created only once.
        synchronized (lookupLock) {
            if (lookUp == null) {
                ProjectCustomizer pc = null;
                // The first factory that returns non-null wins, in the order lookupAll yields
                // them.
                for (TargetProjectCustomizerFactory provider : Lookups.forPath("cnd/projectless").lookupAll(TargetProjectCustomizerFactory.class)) {
                    pc = provider.createProjectCustomizer(target, this);
                    if (pc != null) {
                        break;
                    }
                }

                LogicalViewProvider view = null;
                for (TargetProjectLogicalViewProviderFactory provider : Lookups.forPath("cnd/projectless").lookupAll(TargetProjectLogicalViewProviderFactory.class)) {
                    LogicalViewProvider v = provider.createLogicalViewProvider(target, this);
                    if (v != null) {
                        view = v;
                        break;
                    }

                }
                // State and Info are added unconditionally. The view and the customizer fall back
                // to the defaults, so the lookup always holds exactly one of each.
                InstanceContent ic = new InstanceContent();
                ic.add(state);
                ic.add(new Info());
                ic.add(view == null ? new DefaultTargetProjectLogicalView(this) : view);
                ic.add(pc == null ? new DefaultTargetProjectCustomizer(this) : pc);
                // The target may have no SourcesArtifact. The null is passed on, and
                // getSourceGroups then returns an empty array.
                ic.add(new SourcesArtifactSources(this, getTarget().getLookup().lookup(SourcesArtifact.class)));
                VisualizationLifecycle vl = target.getLookup().lookup(VisualizationLifecycle.class);
                if (vl != null) {
                    // The hook is registered only for targets that provide a lifecycle.
                    ic.add(new ProjectOpenedHook() {

                        @Override
                        protected void projectOpened() {
                            // The lifecycle receives a fixed lookup holding this project and the
                            // InstanceContent object itself, built at the time of each call.
                            vl.onVisibleInUI(target, Lookups.fixed(TargetProject.this, ic));
                        }

                        @Override
                        protected void projectClosed() {
                            vl.onHiddenFromUI(target, Lookups.fixed(TargetProject.this, ic));
                        }
                    });
                }

                // Created after all content is added, so the first caller already sees every
                // entry.
                lookUp = new AbstractLookup(ic);
            }
        }
        return lookUp;
    }

    /**
     * Answers source-group queries from the target's SourcesArtifact. Each source root URI becomes
     * one generic group.
     */
    private static final class SourcesArtifactSources implements Sources {

        private final ChangeSupport changeSupport;
        private final Project p;
        private final SourcesArtifact sources;

        SourcesArtifactSources(Project p, SourcesArtifact sources) {
            this.p = p;
            this.sources = sources;
            changeSupport = new ChangeSupport(this);
        }

        @Override
        public SourceGroup[] getSourceGroups(String type) {
            // Only the generic type is answered; every other type gets an empty array. The type
            // must be non-null, since equals is called on it.
            if (type.equals(Sources.TYPE_GENERIC)) {
                if (sources != null) {
                    ArrayList<SourceGroup> groups = new ArrayList<SourceGroup>();
                    int count = 0;
                    for (URI root : sources.getSourceRoots()) {
                        // The path is resolved in the execution environment derived from the same
                        // URI, so a root may live on a remote host. Roots that do not resolve are
                        // skipped.
                        FileObject fo = RemoteFileUtil.getFileObject(root.getPath(), RemoteUtils.getExecutionEnvironment(root));
                        if (fo != null) {
                            // The counter advances only for resolved roots. For roots A, B and C
                            // where B does not resolve, A becomes generic0 and C becomes generic1.
                            // Each group is shown by its folder name, with no icons.
                            groups.add(GenericSources.group(p, fo, "generic" + (count++), fo.getName(), null, null));
                        }
                    }
                    return groups.toArray(new SourceGroup[0]);
                }
            }
            return new SourceGroup[0];
        }

        @Override
        public void addChangeListener(ChangeListener listener) {
            changeSupport.addChangeListener(listener);
        }

        @Override
        public void removeChangeListener(ChangeListener listener) {
            changeSupport.removeChangeListener(listener);
        }
    }

    /**
     * Project information backed by the enclosing target. Both names are read from the target on
     * every call, so they track renames without being stored.
     */
    private final class Info implements ProjectInformation {

        private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);
        private String name;

        @Override
        public Icon getIcon() {
            // Builds a new ImageIcon from the classpath resource on each call.
            return new ImageIcon(ImageUtilities.loadImage("com/oracle/tools/ide/projectless/resources/icon.png")); // NOI18N
        }

        public void firePropertyChange(String prop) {
            if (ProjectInformation.PROP_NAME.equals(prop)) {
                //Clear the old cached name
                this.name = null;
            }
            pcs.firePropertyChange(prop, null, null);

        }

        @Override
        public String getName() {
            // Name and display name are the same target display name.
            return target.getDisplayName();
        }

        @Override
        public String getDisplayName() {
            return target.getDisplayName();
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener pcl) {
            pcs.addPropertyChangeListener(pcl);
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener pcl) {
            pcs.removePropertyChangeListener(pcl);
        }

        @Override
        public Project getProject() {
            return TargetProject.this;
        }
    }

    /**
     * Adapts a PropertyUI's abilities to the property editor contract. Conversion comes from
     * ConvertAbilityProvider, and the edited value is the EditAbilityProvider's temporary value. A
     * custom editor comes from CustomEditorsProvider.
     */
    private class SimplePropertyEditor extends PropertyEditorSupport implements ExPropertyEditor, InplaceEditor.Factory {

        private PropertyUI ui = null;
        private Lookup lookup = null;
        private Lookup customEditorLookup = null;
        private final boolean hasCustomEditorCache = true;
        private Lookup inplaceEditorLookup = null;
        private final boolean hasInplaceEditorCache = false;

        public SimplePropertyEditor(PropertyUI ui) {
            this.ui = ui;
        }

        protected PropertyUI getUI() {
            return ui;
        }

        /**
         * A non-null custom-editor lookup is cached after the first success. If the provider is
         * missing or returns null, the lookup is asked for again on the next call.
         */
        private boolean hasCustomEditor() {
            if (customEditorLookup == null) {
                CustomEditorsProvider cui = getUI().getLookup().lookup(CustomEditorsProvider.class);
                if (cui != null) {
                    // The provider receives the lookup set in attachEnv, holding this editor and
                    // the env. Before attachEnv it is null.
                    customEditorLookup = cui.getCustomEditor(lookup);

                }
            }
            return customEditorLookup != null;
        }

        private boolean hasInplaceEditor() {
            if (inplaceEditorLookup == null) {
            }
            return inplaceEditorLookup != null;
        }

        @Override
        public void attachEnv(PropertyEnv env) {
            // Must be assigned before hasCustomEditor runs below, because that call hands this
            // lookup to the provider.
            lookup = Lookups.fixed(new Object[]{this, env});
            if (hasInplaceEditor()) {
                env.registerInplaceEditorFactory(this);
            }
            if (hasCustomEditor()) {
                CustomEditorsProvider cui = getUI().getLookup().lookup(CustomEditorsProvider.class);
                if (cui != null) {
                    // Copies the provider's hints into the feature descriptor, each key converted
                    // with toString, so the property sheet sees them as descriptor values.
                    for (Map.Entry<Object, Object> entry : cui.getProperties().entrySet()) {
                        env.getFeatureDescriptor().setValue(entry.getKey().toString(), entry.getValue());
                    }
                }
            }
            if (hasInplaceEditor()) {
                CustomEditorsProvider cui = getUI().getLookup().lookup(CustomEditorsProvider.class);
                if (cui != null) {
                    for (Map.Entry<Object, Object> entry : cui.getProperties().entrySet()) {
                        env.getFeatureDescriptor().setValue(entry.getKey().toString(), entry.getValue());
                    }
                }
            }
        }

        @Override
        public void setAsText(String text) throws IllegalArgumentException {
            // Text is converted to an object and stored as the temporary value. Without both
            // providers the text is ignored and no event is fired.
            ConvertAbilityProvider cui = getUI().getLookup().lookup(ConvertAbilityProvider.class);
            EditAbilityProvider eui = getUI().getLookup().lookup(EditAbilityProvider.class);
            if (cui != null && eui != null) {
                eui.setTemporaryValue(cui.fromString(text));
                // Notifies the editor's listeners that the value changed, even though only the
                // temporary value was updated.
                firePropertyChange();
            }
        }

        @Override
        public String getAsText() {
            ConvertAbilityProvider cui = getUI().getLookup().lookup(ConvertAbilityProvider.class);
            EditAbilityProvider eui = getUI().getLookup().lookup(EditAbilityProvider.class);
            if (cui != null && eui != null) {
                // Renders the current temporary value through the same converter used by
                // setAsText, so the text round-trips.
                return cui.toString(eui.getTemporaryValue());
            }
            return null;
        }

        @Override
        public Component getCustomEditor() {
            // Uses the Component from the cached lookup. If none exists, the default from
            // PropertyEditorSupport is returned, which is null.
            Component editor = null;
            if (hasCustomEditor()) {
                editor = customEditorLookup.lookup(Component.class);

            }
            return editor == null ? super.getCustomEditor() : editor;
        }

        @Override
        public boolean supportsCustomEditor() {
            return hasCustomEditor();

        }

        @Override
        public InplaceEditor getInplaceEditor() {
            if (hasInplaceEditor()) {
                return inplaceEditorLookup.lookup(InplaceEditor.class);

            }
            return null;

        }
    }

    /**
     * Editor for properties with a fixed domain. Each available value is offered as a tag by its
     * display name, and two maps translate between display names and value objects in both
     * directions.
     */
    private final class SimpleVectorPropertyEditor extends SimplePropertyEditor {

        private String[] tags = null;
        private final Map<String, Object> strToObj = new HashMap<String, Object>();
        private final Map<Object, String> objToStr = new HashMap<Object, String>();

        public SimpleVectorPropertyEditor(PropertyUI ui) {
            super(ui);
        }

        /**
         * Rebuilds the tag array from the domain. Every domain value must implement Displayable,
         * or the cast fails. For values X named Debug and Y named Release, tags become Debug and
         * Release, and Debug maps to X. If two values share a display name, both appear as tags,
         * but the name maps to the later one.
         */
        public final void updateState() {
            DomainValuesProvider rui = getUI().getLookup().lookup(DomainValuesProvider.class);
            if (rui != null) {
                tags = new String[rui.availableValues().size()];
                int i = 0;
                for (Object d : rui.availableValues()) {
                    strToObj.put(((Displayable) d).getDisplayName(), d);
                    tags[i] = ((Displayable) d).getDisplayName();
                    objToStr.put(d, ((Displayable) d).getDisplayName());
                    i++;
                }
            }
        }

        @Override
        public void attachEnv(PropertyEnv env) {
            super.attachEnv(env);
            // With an append ability, canEditAsText lets the user type a value that is not among
            // the tags.
            boolean appendable = getUI().getLookup().lookup(AppendAbilityProvider.class) != null;
            if (appendable) {
                // Set only when appendable, so other domain editors stay pick-from-list.
                env.getFeatureDescriptor().setValue("canEditAsText", appendable);
            }
        }

        @Override
        public String[] getTags() {
            return tags;
        }

        @Override
        public void setAsText(String text) throws IllegalArgumentException {
            // A known display name selects its object. Any other text goes through the converter,
            // or is ignored when there is none. For example, Release picks Y, while Custom is
            // converted. The result is set on the editor via super.setValue, not written to the
            // temporary value here.
            if (strToObj.containsKey(text)) {
                super.setValue(strToObj.get(text));
            } else {
                ConvertAbilityProvider cui = getUI().getLookup().lookup(ConvertAbilityProvider.class);
                if (cui != null) {
                    super.setValue(cui.fromString(text));
                }
            }
        }

        @Override
        public String getAsText() {
            EditAbilityProvider eui = getUI().getLookup().lookup(EditAbilityProvider.class);
            if (eui != null) {
                // Returns null when the temporary value is not among the mapped domain values.
                return objToStr.get(eui.getTemporaryValue());
            }
            return null;
        }

        @Override
        public Object getValue() {
            // The tags are refreshed on every value read, so values added to the domain since the
            // last read appear.
            updateState();
            return super.getValue();
        }
    }

    /**
     * Writable sheet property over a PropertyUI. The UI must have an EditAbilityProvider; eui is
     * dereferenced without checks, and WrapperNode builds this class only when one exists.
     */
    private class ReadWriteProperty extends PropertySupport.ReadWrite {

        private PropertyUI ui = null;
        private SimplePropertyEditor editor = null;
        private EditAbilityProvider eui = null;

        public ReadWriteProperty(PropertyUI ui) {
            // The display name serves as both the name and the display name. Sheet.Set keys
            // properties by name, so two UIs with the same display name in one set do not coexist.
            super(ui.getDisplayName(), ui.getValueType(), ui.getDisplayName(), ui.getDescription());
            this.ui = ui;
            this.eui = ui.getLookup().lookup(EditAbilityProvider.class);
        }

        @Override
        public Object getValue() throws IllegalAccessException, InvocationTargetException {
            return eui.getTemporaryValue();
        }

        @Override
        public void setValue(Object val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
            // Invalid values are rejected with IllegalArgumentException, and the temporary value
            // is left unchanged.
            if (eui.validate(val)) {
                eui.setTemporaryValue(val);

            } else {
                throw new IllegalArgumentException();
            }
        }

        @Override
        public boolean supportsDefaultValue() {
            // Default-value support is offered only when the provider has a non-null default.
            return eui.getDefaultValue() != null;
        }

        @Override
        public void restoreDefaultValue() throws IllegalAccessException, InvocationTargetException {
            eui.setTemporaryValue(eui.getDefaultValue());
        }

        @Override
        public boolean isDefaultValue() {
            // Objects.equals treats two nulls as equal, so an unset value with no default counts
            // as default.
            return Objects.equals(eui.getTemporaryValue(), eui.getDefaultValue());
        }

        protected SimplePropertyEditor createPropertyEditor() {
            return new SimplePropertyEditor(ui);
        }

        @Override
        public PropertyEditor getPropertyEditor() {
            // The editor is created on first request and then reused. Subclasses change the editor
            // kind by overriding createPropertyEditor.
            if (editor == null) {
                editor = createPropertyEditor();

            }
            return editor;
        }

        @Override
        public boolean canWrite() {
            // Writability follows the UI's enabled flag on every check.
            return ui.isEnabled();
        }
    }

    /**
     * Leaf node whose sheet shows a list of PropertyUIs. It is used as the single node of an
     * options panel.
     */
    private final class WrapperNode extends AbstractNode {

        private List<PropertyUI> propertyUIs = null;

        public WrapperNode(List<PropertyUI> properties) {
            super(Children.LEAF);
            propertyUIs = properties;
        }

        @Override
        protected Sheet createSheet() {
            // Grouped UIs go to one set per group name, created on first use. UIs without a group
            // go to the GENERAL set.
            Sheet sheet = Sheet.createDefault();
            Sheet.Set mainSet = Sheet.createPropertiesSet();
            mainSet.setDisplayName(org.openide.util.NbBundle.getMessage(TargetProject.class, "GENERAL"));
            Map<String, Sheet.Set> sets = new HashMap<String, Sheet.Set>();

            for (final PropertyUI ui : propertyUIs) {
                if (ui.getGroup() != null && !sets.containsKey(ui.getGroup())) {
                    sets.put(ui.getGroup(), Sheet.createPropertiesSet());
                    sets.get(ui.getGroup()).setName(ui.getGroup());
                    sets.get(ui.getGroup()).setDisplayName(ui.getGroup());
                }

                Sheet.Set set = ui.getGroup() != null ? sets.get(ui.getGroup()) : mainSet;
                final ReadWriteProperty property;
                // Without an EditAbilityProvider the property is read-only, and its value is read
                // live from the UI.
                if (ui.getLookup().lookup(EditAbilityProvider.class) == null) {
                    set.put(new PropertySupport.ReadOnly(ui.getDisplayName(), ui.getValueType(),
                            ui.getDisplayName(), ui.getDescription()) {

                        @Override
                        public Object getValue() throws IllegalAccessException, InvocationTargetException {
                            return ui.getValue();
                        }
                    });
                } else {
                    DomainValuesProvider rui = ui.getLookup().lookup(DomainValuesProvider.class);
                    // Domain-valued UIs get the vector editor and a setValue that may also extend
                    // the domain.
                    if (rui != null) {
                        property = new ReadWriteProperty(ui) {
                            @Override
                            public void setValue(Object val) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
                                EditAbilityProvider eui = ui.getLookup().lookup(EditAbilityProvider.class);
                                if (eui != null) {
                                    // Validation and the store mirror ReadWriteProperty.setValue,
                                    // and an invalid value throws before anything changes.
                                    if (!eui.validate(val)) {
                                        throw new IllegalArgumentException();
                                    }
                                    eui.setTemporaryValue(val);
                                    AppendAbilityProvider aui = ui.getLookup().lookup(AppendAbilityProvider.class);
                                    if (aui != null) {
                                        // Tags are refreshed only when appendValue reports that it
                                        // added the value. The cast holds because
                                        // createPropertyEditor below returns a
                                        // SimpleVectorPropertyEditor.
                                        if (aui.appendValue(val)) {
                                            ((SimpleVectorPropertyEditor) getPropertyEditor()).updateState();
                                        }
                                    }
                                }
                            }

                            @Override
                            protected SimplePropertyEditor createPropertyEditor() {
                                return new SimpleVectorPropertyEditor(ui);
                            }
                        };

                    } else {
                        property = new ReadWriteProperty(ui);
                    }
                    set.put(property);
                }
            }
            // Group sets are added before the main set. Their order among themselves follows
            // HashMap iteration.
            for (Sheet.Set s : sets.values()) {
                sheet.put(s);
            }
            sheet.put(mainSet);
            return sheet;
        }
    }

    private final class PropertyUIComparator implements Comparator<PropertyUI> {

        @Override
        public int compare(PropertyUI first, PropertyUI second) {
            // Ascending by position, so a UI at 10 comes before one at 20, since the difference is
            // -10.
            return first.getPosition() - second.getPosition();
        }
    }

    /**
     * Orders categories by the position recorded for each in the given map.
     */
    private final class CategoryComparator implements Comparator<ProjectCustomizer.Category> {

        private Map<Category, Integer> map = null;

        public CategoryComparator(Map<Category, Integer> map) {
            this.map = map;
        }

        @Override
        public int compare(Category first, Category second) {
            return map.get(first) - map.get(second);
        }
    }

    /**
     * Customizer used when no factory supplies one. It keeps one ItemConfigurationUI per target
     * configuration that has a matching factory, and rebuilds the dialog model from those UIs each
     * time it is shown.
     */
    private final class DefaultTargetProjectCustomizer implements CustomizerProvider {

        private ProjectCustomizer.Category[] categories;
        private ProjectCustomizer.CategoryComponentProvider panelProvider;
        private final TargetProject project;
        private final List<ItemConfigurationUI> uis = new LinkedList<>();

        public DefaultTargetProjectCustomizer(TargetProject targetProject) {
            this.project = targetProject;
            // Configurations with no matching factory get no UI and do not appear in the dialog.
            for (Configuration conf : targetProject.getTarget().getLookup().lookupAll(Configuration.class)) {
                TargetConfigurationUIFactory factory = findCustomizerUIFactoryFor(conf.getClass());
                if (factory != null) {
                    uis.add(factory.getUI(conf));
                }
            }
        }

        /**
         * Replaces the UI list in place. The categories and panels already built stay in use until
         * the next init.
         */
        private void stateChanged() {
            uis.clear();
            for (Configuration conf : project.getTarget().getLookup().lookupAll(Configuration.class)) {
                TargetConfigurationUIFactory factory = findCustomizerUIFactoryFor(conf.getClass());
                if (factory != null) {
                    uis.add(factory.getUI(conf));
                }
            }
        }

        /**
         * Builds the dialog model from the current UIs. For example, if two UIs both declare
         * Build, they yield one Build category whose property list holds the properties of both.
         */
        private void init() {
            Map<Category, Component> panels = new HashMap<>();
            Map<String, Category> categoriesCache = new HashMap<>();
            Map<String, List<PropertyUI>> propertiesCache = new HashMap<>();
            Map<Category, Integer> categoryToIndex = new HashMap<>();
            Map<String, Set<Category>> subCategoriesCache = new HashMap<>();

            for (ItemConfigurationUI ui : uis) {
                for (CategoryUI category : ui.getCategories()) {
                    // Categories are merged by display name. The first occurrence creates the
                    // Category, with name and display name set to that string.
                    if (!categoriesCache.containsKey(category.getDisplayName())) {
                        Category pcc = Category.create(category.getDisplayName(), category.getDisplayName(), null);
                        categoriesCache.put(category.getDisplayName(), pcc);
                        if (category.getParent() != null) {
                            if (!subCategoriesCache.containsKey(category.getParent())) {
                                subCategoriesCache.put(category.getParent(), new HashSet<Category>());
                            }
                            subCategoriesCache.get(category.getParent()).add(pcc);
                        }
                        propertiesCache.put(category.getDisplayName(), new ArrayList<PropertyUI>());
                    }
                    // Runs on every occurrence, so properties from every UI naming this category
                    // are collected.
                    propertiesCache.get(category.getDisplayName()).addAll(category.getProperties());
                }
            }

            //attaching subcategories to their parents
            for (Map.Entry<String, Set<Category>> entry : subCategoriesCache.entrySet()) {
                // The parent string must name a category seen above. The parent is replaced by a
                // new Category carrying its children, under the same name.
                Category category = categoriesCache.get(entry.getKey());
                categoriesCache.put(category.getDisplayName(), Category.create(category.getName(), category.getDisplayName(), null, entry.getValue().toArray(new Category[]{})));
            }

            //sorting properties
            for (Map.Entry<String, List<PropertyUI>> entry : propertiesCache.entrySet()) {
                // Properties within each category are sorted by their position.
                Collections.sort(entry.getValue(), new PropertyUIComparator());
            }

            //collecting custom editors and category positions
            for (ItemConfigurationUI ui : uis) {
                for (CategoryUI category : ui.getCategories()) {
                    // The key is looked up after parents were rebuilt, so panels and positions
                    // attach to the replaced parent objects.
                    Category key = categoriesCache.get(category.getDisplayName());
                    categoryToIndex.put(key, -1);
                    CategoryUI.CustomEditorSupport editorSupport = category.getCustomEditorSupport();
                    if (editorSupport != null) {
                        Component customEditor = editorSupport.getEditor(propertiesCache.get(category.getDisplayName()));
                        // The first non-null custom editor for a category wins. Later UIs sharing
                        // that category keep it.
                        if (!panels.containsKey(key) && customEditor != null) {
                            panels.put(key, customEditor);
                        }
                    }
                    // The position of the last occurrence wins. If two UIs give Build positions 1
                    // and 5, the later one in list order decides.
                    categoryToIndex.put(key, category.getPosition());
                }
            }

            for (String category : propertiesCache.keySet()) {
                Category key = categoriesCache.get(category);
                if (!panels.containsKey(key)) {
                    // Categories without a custom editor get a property sheet over their merged,
                    // sorted properties.
                    panels.put(key, createOptionsPanel(propertiesCache.get(category)));
                }
            }

            //subcategories are shown only under their parents
            for (Set<Category> children : subCategoriesCache.values()) {
                for (Category category : children) {
                    // Children are dropped from the top level by name but stay reachable through
                    // their parents, and their panels remain in the map.
                    categoriesCache.remove(category.getName());
                }
            }

            categories = new ArrayList<>(categoriesCache.values()).toArray(new Category[]{});
            // The remaining top-level categories are sorted by their recorded positions.
            Arrays.sort(categories, new CategoryComparator(categoryToIndex));
            panelProvider = new PanelProvider(panels);
        }

        private JComponent createOptionsPanel(List<PropertyUI> properties) {
            JPanel container = new JPanel(new BorderLayout());
            org.openide.explorer.propertysheet.PropertySheet ps = new org.openide.explorer.propertysheet.PropertySheet();
            ps.setNodes(new Node[]{new WrapperNode(properties)});
            container.add(ps, BorderLayout.CENTER);
            return container;
        }

        @SuppressWarnings("unchecked")
        private <T extends Configuration> Class<T> getInstanceClass(TargetConfigurationUIFactory<T> factory) {
            return (Class<T>) ((ParameterizedType) factory.getClass().
                    getGenericSuperclass()).getActualTypeArguments()[0];
        }

        @SuppressWarnings("unchecked")
        private <T extends Configuration> TargetConfigurationUIFactory<T> findCustomizerUIFactoryFor(Class<T> clazz) {
            // Matches the exact configuration class, not a subclass, and returns the first factory
            // found.
            Collection<? extends TargetConfigurationUIFactory> factories = Lookups.forPath("cnd/projectless").lookupAll(TargetConfigurationUIFactory.class);
            for (TargetConfigurationUIFactory f : factories) {
                if (clazz.equals(getInstanceClass(f))) {
                    return f;
                }
            }
            return null;
        }

        /**
         * Commits edits. Categories with custom editor support commit through it, and the others
         * accept the temporary value of each editable property.
         */
        private void acceptAllProperties() {
            for (ItemConfigurationUI ui : uis) {
                for (CategoryUI category : ui.getCategories()) {
                    CategoryUI.CustomEditorSupport editorSupport = category.getCustomEditorSupport();
                    if (editorSupport == null) {
                        for (PropertyUI pui : category.getProperties()) {
                            EditAbilityProvider eui = pui.getLookup().lookup(EditAbilityProvider.class);
                            if (eui != null) {
                                eui.acceptTemporaryValue();
                            }
                        }
                    } else {
                        editorSupport.acceptChanges();
                    }
                }
            }
        }

        /**
         * Mirrors acceptAllProperties, discarding temporary values instead of accepting them.
         */
        private void rollbackAllProperties() {
            for (ItemConfigurationUI ui : uis) {
                for (CategoryUI category : ui.getCategories()) {
                    CategoryUI.CustomEditorSupport editorSupport = category.getCustomEditorSupport();
                    if (editorSupport == null) {
                        for (PropertyUI pui : category.getProperties()) {
                            EditAbilityProvider eui = pui.getLookup().lookup(EditAbilityProvider.class);
                            if (eui != null) {
                                eui.rollbackTemporaryValue();
                            }
                        }
                    } else {
                        editorSupport.rollbackChanges();
                    }
                }
            }
        }

        @Override
        public void showCustomizer() {
            // Called on every show, so the dialog reflects UIs rebuilt by stateChanged and gets
            // fresh panels and property sheets.
            init();
            OptionListener listener = new OptionListener();
            Dialog dialog = ProjectCustomizer.createCustomizerDialog(categories, //The categories displayed by the dialog
                    panelProvider, //A provider for the panels displayed in the dialog
                    null, //A category to preselect
                    listener, //An optional object to apply and close the dialog (may be null)
                    null); //An optional HelpCtx for context help (may be null)

            dialog.addWindowListener(listener);
            // The title comes from the project's information, which reads the target's display
            // name.
            dialog.setTitle(ProjectUtils.getInformation(project).getDisplayName());
            dialog.setVisible(true);
        }

        /**
         * OK handler and window listener for the dialog. Rollback runs whenever the window is
         * closed, including after the OK action has accepted changes.
         */
        private class OptionListener extends WindowAdapter implements ActionListener {

            @Override
            public void actionPerformed(ActionEvent e) {
                acceptAllProperties();
            }

            @Override
            public void windowClosed(WindowEvent e) {
                rollbackAllProperties();
            }

            @Override
            public void windowClosing(WindowEvent e) {
            }
        }

        /**
         * Supplies the panel built for each category. A category without one gets the shared empty
         * panel.
         */
        private final class PanelProvider implements ProjectCustomizer.CategoryComponentProvider {

            private final Map panels;
            private final JPanel EMPTY_PANEL = new JPanel();

            public PanelProvider(Map panels) {
                this.panels = panels;
            }

            @Override
            public JComponent create(Category category) {
                JComponent panel = (JComponent) panels.get(category);
                return panel == null ? EMPTY_PANEL : panel;
            }
        }
    }
}
