/*
 * Holds a target's debug settings: the chosen debugger engine, which may be the optimal
 * placeholder, and the concrete debugger tool resolved for it in the target's execution
 * environment. Whenever the engine changes, the tool is resolved again through the
 * DebuggerDescriptionProvider registered under cnd/projectless, preferring the optimal match and
 * falling back to the default debugger. The same engine and tool pair is offered as an option,
 * captured and restored as history state, and written to and read from a two-value file. It is
 * edited through a two-property category UI whose tool list follows the engine currently picked in
 * the chooser, even before that pick is committed.
 */
package com.oracle.tools.ide.projectless.debug.impl;

import com.oracle.tools.ide.projectless.api.CompilationUnitProducer;
import com.oracle.tools.ide.projectless.api.persistence.Loader;
import com.oracle.tools.ide.projectless.api.persistence.Saver;
import com.oracle.tools.ide.projectless.api.ui.CategoryUI;
import com.oracle.tools.ide.projectless.api.ui.Displayable;
import com.oracle.tools.ide.projectless.api.ui.DomainValuesProvider;
import com.oracle.tools.ide.projectless.api.ui.EditAbilityProvider;
import com.oracle.tools.ide.projectless.api.ui.ItemConfigurationUI;
import com.oracle.tools.ide.projectless.api.ui.PropertyUI;
import com.oracle.tools.ide.projectless.debug.DebuggerDescription;
import com.oracle.tools.ide.projectless.debug.EngineDescriptor;
import com.oracle.tools.ide.projectless.debug.api.DebugConfiguration;
import com.oracle.tools.ide.projectless.debug.impl.api.DebuggerEnginePL;
import com.oracle.tools.ide.projectless.debug.impl.api.DebuggerEngineProvider;
import com.oracle.tools.ide.projectless.debug.spi.DebuggerDescriptionProvider;
import com.oracle.tools.ide.projectless.spi.binary.BinaryInformationProvider;
import com.oracle.tools.ide.projectless.utils.ConfigurationHelper;
import com.oracle.tools.ide.projectless.utils.RemoteUtils;
import com.oracle.tools.ide.projectless.utils.Utils;
import com.oracle.tools.ide.projectless.utils.history.StateManager;
import com.oracle.tools.ide.projectless.utils.ui.CategoryUIHelper;
import com.oracle.tools.ide.projectless.utils.ui.DisplayableAdapter;
import com.oracle.tools.ide.projectless.utils.ui.properties.PropertyUIFactory;
import com.oracle.tools.ide.projectless.utils.ui.properties.PropertyUIHelper;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.netbeans.modules.cnd.api.toolchain.CompilerSet;
import org.netbeans.modules.cnd.api.toolchain.PredefinedToolKind;
import org.netbeans.modules.cnd.debugger.common2.debugger.api.EngineType;
import org.netbeans.modules.cnd.debugger.common2.debugger.api.EngineTypeManager;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

public final class DebugConfigurationImpl extends ConfigurationHelper
        implements DebugConfiguration {
    /**
     * The one option key answered by getOption and getAllOptions.
     */
    private final static String DEBUGGER_ENGINE_PROP = "engine"; //NOI18N
    /**
     * The settings file name, resolved inside the directory passed to save, forget and load.
     */
    private final String DEBUG_OPTIONS_STORAGE_FILE =
            "debug.configuration"; //NOI18N
    private URI targetUri;
    /**
     * After the constructor this is never null, because the constructor always installs the
     * optimal placeholder.
     */
    private DebuggerEnginePL debuggerEngine = null;
    /**
     * This is replaced by setDebuggerTool, applyState, load, the path property's setValue and the
     * chooser's validate, so it can drift from the engine until the next engine change.
     */
    private DebuggerToolWrapper debuggerTool = null;

    /**
     * targetUri must be assigned first, because resolving the tool reads the execution environment
     * from it. The field check always passes here, so every new instance starts with the optimal
     * engine and a resolved tool.
     */
    public DebugConfigurationImpl(URI targetUri) {
        this.targetUri = targetUri;

        if (debuggerEngine == null) {
            setDebuggerEngine(DebuggerEnginePL.OPTIMAL_INSTANCE);
        }

        assert (debuggerEngine != null);
    }

    public DebuggerToolWrapper getDebuggerTool() {
        return debuggerTool;
    }

    /**
     * The test compares references, so setting the instance already held does nothing and does not
     * resolve the tool again. The tool is derived through getDebuggerToUse, which honours the
     * PL_DEBUGGER_FORCE property and prefers the chooser's uncommitted value when the UI exists.
     * It may therefore not match this argument exactly. The assertion checks the argument, not the
     * field.
     */
    public void setDebuggerEngine(DebuggerEnginePL debuggerEngine) {
        if (this.debuggerEngine != debuggerEngine) {
            this.debuggerEngine = debuggerEngine;
            setDebuggerTool(getDebuggerToUse());
        }

        assert (debuggerEngine != null);
    }

    /**
     * The tool is cleared first, so a provider that yields no optimal debugger still leaves a tool
     * in place through the default branch. A DebuggerDescriptionProvider must be registered under
     * cnd/projectless, because the result of the lookup is used without a null check.
     */
    private void setDebuggerTool(EngineDescriptor filter) {
        debuggerTool = null;

        DebuggerDescriptionProvider ddp =
            Lookups.forPath("cnd/projectless"). //NOI18N
                lookup(DebuggerDescriptionProvider.class);

        Lookup execEnvHint = Lookups.fixed(RemoteUtils.getExecutionEnvironment(targetUri));

        // The query pairs the engine descriptor with a null second field, and the execution
        // environment is passed as a hint.
        DebuggerDescription optimalDebugger =
            ddp.getOptimalDebugger(new DebuggerDescription(filter, null),
                execEnvHint);

        if (optimalDebugger != null) {
            debuggerTool = new DebuggerToolWrapper(optimalDebugger);
        }

        if (debuggerTool == null) {
            DebuggerDescription debuggerDescription =
                ddp.getDefaultDebugger(execEnvHint);
            debuggerTool = new DebuggerToolWrapper(debuggerDescription);
        }
    }

    /**
     * Returns the chooser's temporary, uncommitted value when the chooser exists and offers an
     * EditAbilityProvider. Otherwise it returns the committed field, which includes every call
     * made before createProperties has run.
     */
    private DebuggerEnginePL returnSelectedEngine() {
        if (ctui != null) {
            EditAbilityProvider lookup =
                ctui.getLookup().lookup(EditAbilityProvider.class);

            if (lookup != null) {
                return (DebuggerEnginePL)lookup.getTemporaryValue();
            }
        }

        return debuggerEngine;
    }

    @Override
    public ItemConfigurationUI getUI() {
        return super.getUI();
    }
    /**
     * This stays null until the category's properties are created, and returnSelectedEngine relies
     * on that null to fall back to the committed engine.
     */
    PropertyUI<DebuggerEnginePL> ctui;
    /**
     * The chooser's validate calls this, and it is assigned right after the chooser in
     * createProperties.
     */
    PropertyUI<DisplayableAdapter<DebuggerToolWrapper>> depui;

    protected CategoryUI createCategory() {
        return new DebugOptionsCategoryUI();
    }

    /**
     * The option captures the value at creation time, so later engine changes are not reflected in
     * an option that was already returned.
     */
    private <T> Option<T> createOption(final T value) {
        return new Option<T>() {
                public T getValue() {
                    return value;
                }
            };
    }

    /**
     * Only the engine key is known; any other name gives null, and a null name throws from equals.
     */
    public Option<?> getOption(String optionName) {
        if (optionName.equals(DEBUGGER_ENGINE_PROP)) {
            return createOption(debuggerEngine);
        }

        return null;
    }

    /**
     * All three services read and write the outer fields at call time, not when the lookup is
     * built, and a new lookup is built on each call.
     */
    public Lookup getLookup() {
        return Lookups.fixed(new StateManager<DebugConfigurationState>() {
                @Override
                public DebugConfigurationState saveState() {
                    // The state stores the engine's ID and the tool's display name, which is the
                    // compiler-set debugger path when one exists.
                    return new DebugConfigurationState(debuggerEngine.
                        getDebuggerID(), debuggerTool.getDisplayName());
                }

                @Override
                public void applyState(DebugConfigurationState state) {
                    // The engine is assigned directly instead of through setDebuggerEngine, so the
                    // tool is not resolved again automatically; it is searched for below instead.
                    debuggerEngine =
                            DebuggerEngineProvider.getDebuggerEnginePL(state.debuggerEngineID);

                    //we have to find the debugger
                    DebuggerDescriptionProvider ddp =
                        Lookups.forPath("cnd/projectless"). //NOI18N
                            lookup(DebuggerDescriptionProvider.class);

                    List<DebuggerDescription> allAvailableDebuggers =
                        ddp.getAllAvailableDebuggers(Lookups.fixed(RemoteUtils.getExecutionEnvironment(targetUri)));

                    // Each description whose version equals the stored identity replaces the tool,
                    // so the last match wins. If nothing matches, the previous tool is kept even
                    // though the engine has changed.
                    for (DebuggerDescription debuggerDescription : allAvailableDebuggers) {
                        if (debuggerDescription.getVersion().
                            equals(state.toolWrapperIdentity)) {
                            debuggerTool =
                                    new DebuggerToolWrapper(debuggerDescription);
                        }
                    }
                }
            }, new Saver() {
                // Writes two values in a fixed order, the engine's toString and then the tool's
                // display name. load expects exactly that order and count.
                public void save(URI location) {
                    Utils.saveToFile(Utilities.toURI(new File(location.
                    getPath(), DEBUG_OPTIONS_STORAGE_FILE)),
                        null, new String[]{
                            debuggerEngine.toString(), debuggerTool.getDisplayName()
                        });
                }

                // The boolean result of delete is ignored, so a missing file is not an error.
                public void forget(URI location) {
                    new File(location.getPath(), DEBUG_OPTIONS_STORAGE_FILE).
                        delete();
                }
            }, new Loader() {
                public void load(URI location) {
                    // This must equal the number of values that save writes.
                    final int NUMBER_OF_FIELDS_TO_STORE = 2;
                    File file = new File(location.getPath(),
                            DEBUG_OPTIONS_STORAGE_FILE);

                    // A missing or unreadable file leaves the current engine and tool unchanged.
                    if (file.canRead()) {
                        final Object[] values =
                            Utils.loadFromFile(Utilities.toURI(file),
                                new Utils.StringToObjectConverter<String>() {
                                    public String convert(String str) {
                                        return str;
                                    }
                                });

                        // A file with any other count, for example a single value, is ignored as a
                        // whole rather than applied in part.
                        if (values.length == NUMBER_OF_FIELDS_TO_STORE) {
                            // The first value is used as the engine ID.
                            String debuggerID = values[0].toString();
                            debuggerEngine =
                                    DebuggerEngineProvider.getDebuggerEnginePL(debuggerID);

                            //we have to find the debugger
                            DebuggerDescriptionProvider ddp =
                                Lookups.forPath("cnd/projectless"). //NOI18N
                                    lookup(DebuggerDescriptionProvider.class);

                            List<DebuggerDescription> allAvailableDebuggers =
                                ddp.getAllAvailableDebuggers(Lookups.fixed(RemoteUtils.getExecutionEnvironment(targetUri)));

                            // This matches the same way as applyState: the second value is
                            // compared with each description's version, the last match wins, and
                            // no match keeps the current tool.
                            for (DebuggerDescription debuggerDescription : allAvailableDebuggers) {
                                if (debuggerDescription.getVersion().
                                    equals(values[1].toString())) {
                                    debuggerTool =
                                            new DebuggerToolWrapper(debuggerDescription);
                                }
                            }
                        }
                    }
                }
            });
    }

    public Map<String, Option<?>> getAllOptions() {
        // A new map is built on each call, holding one entry that is a snapshot of the engine.
        Map<String, Option<?>> result = new HashMap<String, Option<?>>();

        result.put(DEBUGGER_ENGINE_PROP, createOption(debuggerEngine));

        return result;
    }

    /**
     * An immutable pair of engine ID and tool identity, used as the history snapshot that
     * saveState and applyState exchange.
     */
    public static final class DebugConfigurationState
            implements StateManager.State {
        private static final long serialVersionUID = 1L;
        private final String debuggerEngineID;
        private final String toolWrapperIdentity;

        /**
         * This leaves both fields null.
         */
        private DebugConfigurationState() {
            this.debuggerEngineID = null;
            this.toolWrapperIdentity = null;
        }

        private DebugConfigurationState(String debuggerEngineID,
            String toolWrapperIdentity) {
            this.debuggerEngineID = debuggerEngineID;
            this.toolWrapperIdentity = toolWrapperIdentity;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof DebugConfigurationState) {
                DebugConfigurationState other = (DebugConfigurationState)obj;

                // Both fields are compared with equals, so a state whose engine ID is null makes
                // this throw.
                return debuggerEngineID.equals(other.debuggerEngineID) &&
                       toolWrapperIdentity.equals(other.toolWrapperIdentity);
            }

            return false;
        }

        @Override
        public int hashCode() {
            // The hash is null-safe: with h1 and h2 as the field hashes it is 67 * (67 * 7 + h1) +
            // h2, and a null field counts as 0.
            int hash = 7;
            hash =
 67 * hash + (this.debuggerEngineID != null ? this.debuggerEngineID.hashCode() : 0);
            hash =
 67 * hash + (this.toolWrapperIdentity != null ? this.toolWrapperIdentity.hashCode() : 0);
            return hash;
        }

        @Override
        public String getDisplayName() {
            // The two parts are joined with no separator, so engine ID "a" with identity "bc"
            // reads "abc".
            return debuggerEngineID + toolWrapperIdentity;
        }

        @Override
        public String getFullDisplayName() {
            return getDisplayName();
        }

        public Lookup getLookup() {
            return Lookup.EMPTY;
        }
    }

    /**
     * A non-static inner class that wraps one description for display in the path property.
     * Equality and hashing are delegated to the description, so two wrappers of the same
     * description count as the same choice.
     */
    public final class DebuggerToolWrapper
            implements Displayable {
        private final DebuggerDescription description;

        public DebuggerToolWrapper(DebuggerDescription description) {
            this.description = description;
        }

        public int getPosition() {
            return 0;
        }

        public String getDisplayName() {
            // The debugger tool path from the description's compiler set is preferred, and the
            // description's toString is used otherwise. This string is what saveState and save
            // store as the tool identity.
            CompilerSet cs = getCompilerSet();

            if (cs != null) {
                return cs.findTool(PredefinedToolKind.DebuggerTool).getPath();
            }

            return description.toString();
        }

        public String getDescription() {
            return description.toString();
        }

        public CompilerSet getCompilerSet() {
            return description.getLookup().lookup(CompilerSet.class);
        }

        public EngineType getEngineType() {
            // Maps the engine descriptor's name to an EngineType through EngineTypeManager by ID.
            return EngineTypeManager.getEngineTypeByID(description.
                getEngineDescriptor().getName());
        }

        @Override
        public String toString() {
            return getDisplayName();
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof DebuggerToolWrapper) {
                return description.equals(((DebuggerToolWrapper)obj).description);
            }

            return false;
        }

        @Override
        public int hashCode() {
            return description.hashCode();
        }
    }

    /**
     * Get the compiled target
     */
    private CompilationUnitProducer getBinaryProducer() {
        // The result stays null when no provider is registered or the provider has no information
        // for this target.
        CompilationUnitProducer binaryProducer = null;
        BinaryInformationProvider provider =
            Lookups.forPath("cnd/projectless"). //NOI18N
                lookup(BinaryInformationProvider.class);

        if (provider != null) {
            BinaryInformationProvider.BinaryInformation binaryInformation =
                provider.getBinaryInformation(targetUri);

            if (binaryInformation != null) {
                binaryProducer = binaryInformation.getBinaryProducer();
            }
        }

        return binaryProducer;
    }

    private DebuggerEnginePL getDebuggerEngineToUse() {
        // A set PL_DEBUGGER_FORCE property overrides both the committed and the chosen engine:
        // "dbx" selects dbx, and any other value, "lldb" for example, selects gdb.
        if (System.getProperty("PL_DEBUGGER_FORCE") != null) {
            return System.getProperty("PL_DEBUGGER_FORCE").equals("dbx")
                    ? DebuggerEngineProvider.getDebuggerEnginePL("dbx")
                    : DebuggerEngineProvider.getDebuggerEnginePL("gdb");
        }

        DebuggerEnginePL selectedEngine = returnSelectedEngine();
        // The check is a reference comparison with the optimal placeholder. In that case the
        // engine is chosen from the target's compilation unit producer, which may be null.
        if (selectedEngine == DebuggerEnginePL.OPTIMAL_INSTANCE) {
            CompilationUnitProducer bp = getBinaryProducer();
            return DebuggerEngineProvider.getDebuggerEnginePLForCompilationUnit(bp);
        } else {
            return selectedEngine;
        }
    }

    private EngineDescriptor getDebuggerToUse() {
        DebuggerEnginePL debuggerEngineToUse = getDebuggerEngineToUse();

        return debuggerEngineToUse.getEngineDescriptor();
    }

    private List<DisplayableAdapter<DebuggerToolWrapper>>
     getEnginePathsForEngineDescriptor(EngineDescriptor filter) {
        DebuggerDescriptionProvider ddp =
            Lookups.forPath("cnd/projectless"). //NOI18N
                lookup(DebuggerDescriptionProvider.class);
        Lookup execEnvHint =  Lookups.fixed(RemoteUtils.getExecutionEnvironment(targetUri));
        List<DebuggerDescription> allAvailableDebuggers =
            ddp.getAllAvailableDebuggers(execEnvHint);
        List<DisplayableAdapter<DebuggerToolWrapper>> paths =
            new ArrayList<DisplayableAdapter<DebuggerToolWrapper>>();

        for (DebuggerDescription debuggerDescription : allAvailableDebuggers) {
            if (debuggerDescription.getEngineDescriptor().equals(filter)) {
                paths.add(new DisplayableAdapter<DebuggerToolWrapper>(new DebuggerToolWrapper(debuggerDescription)));
            }
        }

        return paths;
    }

    /**
     * A category at position 20 with two properties, the engine chooser and the engine path, both
     * bound to the outer fields.
     */
    private final class DebugOptionsCategoryUI extends CategoryUIHelper {
        private final class EnginePathPropertyUI
                extends PropertyUIHelper<DisplayableAdapter<DebuggerToolWrapper>> {
            /**
             * The lookup is built once on first use and then reused.
             */
            private Lookup lookup = null;

            public EnginePathPropertyUI() {
                super(20, NbBundle.getMessage(DebugConfigurationImpl.class,
                        "DEBUGGER_ENGINE_PATH"), NbBundle.getMessage(
                        DebugConfigurationImpl.class,
                        "DEBUGGER_ENGINE_PATH_DESCRIPTION"));
            }

            @Override
            protected void setValue(
                    DisplayableAdapter<DebuggerToolWrapper> value) {
                // Only the tool is changed; the engine is left as it is.
                debuggerTool = value.getObject();
            }

            @Override
            public DisplayableAdapter<DebuggerToolWrapper> getValue() {
                // A new adapter around the current tool is returned on each call.
                return new DisplayableAdapter<DebuggerToolWrapper>(debuggerTool);
            }

            public Class getValueType() {
                return DisplayableAdapter.class;
            }

            public boolean isEnabled() {
                // The path can be edited only for an explicitly chosen engine. It is disabled
                // while the optimal engine is selected and enabled when nothing is selected.
                DebuggerEnginePL selectedEngine = returnSelectedEngine();

                return (selectedEngine == null) || !selectedEngine.isOptimal();
            }

            @Override
            public Lookup getLookup() {
                if (lookup == null) {
                    lookup =
                            new ProxyLookup(super.getLookup(), Lookups.fixed(new DomainValuesProvider<DisplayableAdapter<DebuggerToolWrapper>>() {
                                public Collection<DisplayableAdapter<DebuggerToolWrapper>> availableValues() {
                                    // The list is computed again on each call from the engine in
                                    // effect at that moment, including an uncommitted chooser
                                    // value, so the offered paths follow the chooser.
                                    return getEnginePathsForEngineDescriptor(getDebuggerToUse());
                                }
                            }));
                }

                return lookup;
            }
        }

        protected Collection<? extends PropertyUI> createProperties() {
            // The chooser offers one engine per available configuration ID.
            final String[] debuggerIDs =
                DebuggerEngineProvider.getAvailableDebuggerConfiguration();
            final ArrayList<DebuggerEnginePL> des = new ArrayList<DebuggerEnginePL>();

            if (debuggerIDs.length <= 2) {
            }

            for (String debuggerID : debuggerIDs) {
                DebuggerEnginePL debuggerEnginePL =
                    DebuggerEngineProvider.getDebuggerEnginePL(debuggerID);
                des.add(debuggerEnginePL);
            }

            // Sorts engines by ascending position, so a lower position appears first in the
            // chooser.
            Collections.sort(des, new Comparator<DebuggerEnginePL>() {
                    @Override
                    public int compare(DebuggerEnginePL o1,
                            DebuggerEnginePL o2) {
                        return o1.getPosition() - o2.getPosition();
                    }
                });

            // The array is sized by the ID count, which equals the list size because one engine is
            // added per ID.
            ctui = PropertyUIFactory.createChooseUI(20,
                    NbBundle.getMessage(DebugConfigurationImpl.class,
                        "DEBUGGER_ENGINE"),
                    NbBundle.getMessage(DebugConfigurationImpl.class,
                        "DEBUGGER_ENGINE_DESCRIPTION"),
                    des.toArray(new DebuggerEnginePL[debuggerIDs.length]),
                    new PropertyUIFactory.PropertyCallback<DebuggerEnginePL>() {
                        public void setValue(DebuggerEnginePL value) {
                            // Committing goes through setDebuggerEngine, so the tool is resolved
                            // again only when a different engine instance is chosen.
                            setDebuggerEngine(value);
                        }

                        public boolean validate(DebuggerEnginePL value) {
                            // Validation resolves a tool for the candidate engine's descriptor
                            // before anything is committed, so the tool changes while a choice is
                            // being made. It always accepts the value, and the result of
                            // depui.getValue is discarded.
                            setDebuggerTool(value.getEngineDescriptor());
                            depui.getValue();

                            return true;
                        }

                        public boolean isEnabled() {
                            return true;
                        }

                        public DebuggerEnginePL getValue() {
                            return debuggerEngine;
                        }
                    });
            // This is assigned after ctui but before the chooser can validate anything, so
            // validate's use of depui does not meet null.
            depui = new EnginePathPropertyUI();

            // The chooser comes first and the path property second.
            return Arrays.asList((PropertyUI)ctui, depui);
        }

        public int getPosition() {
            return 20;
        }

        public String getDisplayName() {
            return NbBundle.getMessage(DebugConfigurationImpl.class, "DEBUG");
        }
    }
}
