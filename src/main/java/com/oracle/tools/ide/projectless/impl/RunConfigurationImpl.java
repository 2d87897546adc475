/*
 * Holds the run settings for one executable: where it lives, its arguments, working directory and
 * environment, plus the console and external terminal to use. It exposes these settings through
 * getters, a property sheet and lookup services. The constructor turns a command-line URI into a
 * bare binary location, then fills in the rest through updateBinaryInformation, which
 * RunConfigurationUpdater also calls later. The inner property UIs, the state manager, the saver
 * and the loader all read and write the same outer fields directly, so a change made through any
 * one of them is seen by the others. The loader expects exactly the seven values, in the order the
 * saver writes them.
 */
package com.oracle.tools.ide.projectless.impl;

import com.oracle.tools.ide.projectless.api.persistence.Loader;
import com.oracle.tools.ide.projectless.api.persistence.Saver;
import com.oracle.tools.ide.projectless.api.run.RunConfiguration;
import com.oracle.tools.ide.projectless.api.ui.AppendAbilityProvider;
import com.oracle.tools.ide.projectless.api.ui.CategoryUI;
import com.oracle.tools.ide.projectless.api.ui.Displayable;
import com.oracle.tools.ide.projectless.api.ui.EditAbilityProvider;
import com.oracle.tools.ide.projectless.api.ui.ItemConfigurationUI;
import com.oracle.tools.ide.projectless.api.ui.PropertyUI;
import com.oracle.tools.ide.projectless.spi.TargetUpdater;
import com.oracle.tools.ide.projectless.utils.Binary;
import com.oracle.tools.ide.projectless.utils.BinaryUtils;
import com.oracle.tools.ide.projectless.utils.ConfigurationHelper;
import com.oracle.tools.ide.projectless.utils.RemoteUtils;
import com.oracle.tools.ide.projectless.utils.Utils;
import com.oracle.tools.ide.projectless.utils.history.StateManager;
import com.oracle.tools.ide.projectless.utils.ui.CategoryUIHelper;
import com.oracle.tools.ide.projectless.utils.ui.DisplayableAdapter;
import com.oracle.tools.ide.projectless.utils.ui.properties.ComboEditPropertyUI;
import com.oracle.tools.ide.projectless.utils.ui.properties.FileChoosePropertyUI;
import com.oracle.tools.ide.projectless.utils.ui.properties.PairListPropertyUI;
import com.oracle.tools.ide.projectless.utils.ui.properties.PropertyUIFactory;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringTokenizer;

import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.netbeans.modules.nativeexecution.api.util.Path;
import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;

/**
 * Defines the implementation of the RunConfiguration interface
 */
public final class RunConfigurationImpl extends ConfigurationHelper implements RunConfiguration {

    private final String EXECUTION_OPTIONS_GROUP = NbBundle.getMessage(RunConfigurationImpl.class, "EXECUTION_OPTIONS");
    private final String EXECUTION_UI_GROUP = NbBundle.getMessage(RunConfigurationImpl.class, "UI_PARAMETERS");
    /**
     * Name of the storage file; save, forget and load all resolve it against the path of the
     * location URI they are given.
     */
    private final String EXECUTION_OPTIONS_STORAGE_FILE = "run.configuration"; //NOI18N
    /**
     * This localized label is both a key in the terminal map and the initial terminal type, so a
     * fresh configuration selects whichever terminal was picked as the default.
     */
    private final String DEFAULT_EXTERNAL_TERMINAL = NbBundle.getMessage(RunConfigurationImpl.class, "TerminalType_Default");//NOI18N
    /**
     * Keeps only the scheme, user, host, port and path of the command line; it stays null if
     * rebuilding the URI in the constructor fails.
     */
    private URI binaryLocation = null;
    private String arguments = ""; //NOI18N
    private String workingDirectory = "."; //NOI18N
    /**
     * Assigned in the constructor through ALL mode, and later replaced by the loader, the state
     * manager or the environment property.
     */
    private Map<String, String> environment;
    private ConsoleType consoleType = ConsoleType.INTERNAL;
    private String externalTerminalPath = ""; //NOI18N
    private String externalTerminalType = DEFAULT_EXTERNAL_TERMINAL;
    /**
     * Built during field initialisation, before the constructor body runs, because
     * updateBinaryInformation appends parsed arguments to its history; the same instance is reused
     * in the property sheet, and its cached values are saved.
     */
    private ArgumentsPropertyUI aui = new ArgumentsPropertyUI();

    /**
     * Creates the RunConfigurationImpl instance.
     * @param commandLine Source of initial values for the configuration. For example/
     * ssh://user@host.example:22/usr/bin/javac -help
     * will generate a new instance configured to run on host.example as 'user' with the path of
     * /usr/bin/javac and the arguments of '-help'.
     */
    public RunConfigurationImpl(URI commandLine) {
        super();
        try {
            // Query and fragment are passed as empty strings, so the stored location holds only
            // the binary; arguments and environment are parsed from the full URI below instead.
            binaryLocation = new URI(commandLine.getScheme(),
                    commandLine.getUserInfo(),
                    commandLine.getHost(),
                    commandLine.getPort(),
                    commandLine.getPath(),
                    "", ""); //NOI18N
        } catch (URISyntaxException ex) {
            // The failure is only logged, and binaryLocation keeps its null value.
            Exceptions.printStackTrace(ex);
        }
        // ALL mode assigns arguments, working directory and environment, so every one of them has
        // a defined starting value.
        updateBinaryInformation(commandLine, TargetUpdater.UpdateMode.ALL);
    }
    /**
     * Updates the arguments, working directory and environment from the provided binary 
     * @param commandLine the binary URI to parse arguments, working directory and environment from.
     */
    void updateBinaryInformation(URI commandLine, TargetUpdater.UpdateMode mode) {
        Binary binary = BinaryUtils.parseURI(commandLine);
        // NOT_EMPTY keeps the current value for each part the URI leaves blank; any other mode
        // replaces all three.
        if ( mode == TargetUpdater.UpdateMode.NOT_EMPTY ) {
            // Whitespace-only arguments count as empty, so for example "  " leaves the current
            // arguments untouched.
            if ( ! binary.getArguments().trim().isEmpty() ) {
                this.arguments = binary.getArguments();
                // Also records the new arguments in the arguments combo's history through its
                // append ability.
                this.aui.getLookup().lookup(AppendAbilityProvider.class).appendValue(new DisplayableAdapter<String>(arguments));
            }
            if ( binary.getWorkingDirectory() != null && !binary.getWorkingDirectory().trim().isEmpty() ) 
                this.workingDirectory = binary.getWorkingDirectory();
            if ( binary.getEnvironment() != null && !binary.getEnvironment().isEmpty() )
                this.environment = new HashMap(binary.getEnvironment());
        } else {
            this.arguments = binary.getArguments();
            this.aui.getLookup().lookup(AppendAbilityProvider.class).appendValue(new DisplayableAdapter<String>(arguments));
            // A null or zero-length directory becomes ".", the current directory.
            this.workingDirectory = (binary.getWorkingDirectory() == null || binary.getWorkingDirectory().length() == 0) ? "." : binary.getWorkingDirectory();
            // The parsed map is copied into a new HashMap, so later edits through the property
            // sheet do not write into the Binary's map.
            this.environment = new HashMap(binary.getEnvironment());
        }
    }

    /**
     * Returns the absolute path of term. It tries defaultPath first, then each colon-separated
     * directory of path in order, and returns null if nothing is found in time.
     */
    private String searchPath(final String path, final String term, String defaultPath) {
        if (defaultPath != null) {
            File file = new File(defaultPath, term);
            if (file.exists()) {
                return file.getAbsolutePath();
            }
        }

        // A one-element array lets the anonymous runnable publish its result through a final local
        // variable.
        final String[] patharray = new String[]{null};

        //work around for long search within path
        Thread t = new Thread(new Runnable() {

            public void run() {
                StringTokenizer st = new StringTokenizer(path, ":"); //NOI18N
                while (st.hasMoreTokens()) {
                    String dir = st.nextToken();
                    File file = new File(dir, term);
                    if (file.exists()) {
                        patharray[0] = file.getAbsolutePath();
                        break;
                    }
                }
            }
        });
        t.start();
        try {
            // Waits at most 5000 ms; after that, or on interruption, the method returns whatever
            // has been found so far, which may be null, while the thread may still be running.
            t.join(5000); //5 seconds
        } catch (InterruptedException ex) {//do nothing
        }
        return patharray[0];
    }

    /**
     * Maps each terminal's display name to its executable for the terminal chooser. On every
     * platform the DEFAULT_EXTERNAL_TERMINAL key ends up with an entry.
     */
    private Map<String, DisplayableAdapter<String>> getExternalTerminalTypes() {
        Map<String, DisplayableAdapter<String>> result = new HashMap<String, DisplayableAdapter<String>>();
        if (Utilities.isWindows()) {
            String name = NbBundle.getMessage(RunConfigurationImpl.class, "TerminalType_CommandWindow");//NOI18N
            result.put(name, new DisplayableAdapter<String>("cmd.exe", name, "", -1)); //NOI18N
            // On Windows, the command window and the default entry both map to cmd.exe.
            result.put(DEFAULT_EXTERNAL_TERMINAL, new DisplayableAdapter<String>("cmd.exe", DEFAULT_EXTERNAL_TERMINAL, "", -1)); //NOI18N
        } else {
            // Appends common X11, GNOME, KDE and OpenWin directories to the PATH, so terminals
            // installed outside PATH can still be found.
            String path = Path.getPathAsString() + ":/usr/X11/bin:/usr/X/bin:/usr/X11R6/bin:/opt/gnome/bin:/usr/gnome/bin:/opt/kde/bin:/opt/kde4/bin:/opt/kde3/bin:/usr/kde/bin:/usr/openwin/bin"; //NOI18n

            // The search order decides the default: gnome-terminal always takes it, while konsole
            // and then xterm take it only if it is still unset.
            String termPath = searchPath(path, "gnome-terminal", "/usr/bin"); //NOI18n
            if (termPath != null) {
                String name = NbBundle.getMessage(RunConfigurationImpl.class, "TerminalType_GNOME");//NOI18N
                result.put(name, new DisplayableAdapter<String>(termPath, name, "", -1));
                result.put(DEFAULT_EXTERNAL_TERMINAL, new DisplayableAdapter<String>(termPath, DEFAULT_EXTERNAL_TERMINAL, "", -1));
            }

            termPath = searchPath(path, "konsole", null); //NOI18N
            if (termPath != null) {
                String name = NbBundle.getMessage(RunConfigurationImpl.class, "TerminalType_KDE");//NOI18N
                result.put(name, new DisplayableAdapter<String>(termPath, name, "", -1));
                if (result.get(DEFAULT_EXTERNAL_TERMINAL) == null) {
                    result.put(DEFAULT_EXTERNAL_TERMINAL, new DisplayableAdapter<String>(termPath, DEFAULT_EXTERNAL_TERMINAL, "", -1));
                }
            }

            // xterm is looked for first in /usr/openwin/bin on Solaris and in /usr/bin elsewhere.
            termPath = searchPath(path, "xterm", org.openide.util.Utilities.getOperatingSystem() == Utilities.OS_SOLARIS ? "/usr/openwin/bin" : "/usr/bin"); //NOI18N
            if (termPath != null) {
                String name = NbBundle.getMessage(RunConfigurationImpl.class, "TerminalType_XTerm");//NOI18N
                result.put(name, new DisplayableAdapter<String>(termPath, name, "", -1));
                if (result.get(DEFAULT_EXTERNAL_TERMINAL) == null) {
                    result.put(DEFAULT_EXTERNAL_TERMINAL, new DisplayableAdapter<String>(termPath, DEFAULT_EXTERNAL_TERMINAL, "", -1));
                }
            }
            // When no terminal is found, the default entry is built from the localized "none" text
            // alone.
            if (result.get(DEFAULT_EXTERNAL_TERMINAL) == null) {
                result.put(DEFAULT_EXTERNAL_TERMINAL, new DisplayableAdapter<String>(NbBundle.getMessage(RunConfigurationImpl.class, "TerminalType_None")));
            }
        }
        return result;
    }

    public String getExternalTerminalPath() {
        return externalTerminalPath;
    }

    @Override
    public String getArguments() {
        return arguments;
    }

    @Override
    public String getWorkingDirectory() {
        return workingDirectory;
    }

    public Map<String, String> getEnvironment() {
        // Callers get a read-only view of the current map; a later reassignment of the field is
        // not reflected in a view already handed out.
        return Collections.unmodifiableMap(environment);
    }

    public ConsoleType getConsoleType() {
        return consoleType;
    }

    @Override
    public ItemConfigurationUI getUI() {
        return super.getUI();
    }

    @Override
    protected CategoryUI createCategory() {
        return new ExecutionOptionsCategoryUI();
    }

    @Override
    public Lookup getLookup() {
        // Each call builds a new fixed lookup holding three services that share this instance's
        // fields: a StateManager for history snapshots, a Saver and a Loader.
        return Lookups.fixed(
                new StateManager<RunConfigurationState>() {

                    public RunConfigurationState saveState() {
                        // The snapshot takes the binary path and authority from binaryLocation;
                        // the state's constructor copies the environment and turns a null
                        // authority into "localhost".
                        return new RunConfigurationState(binaryLocation.getPath(),
                                arguments,
                                environment,
                                workingDirectory,
                                binaryLocation.getAuthority());
                    }

                    // Restores only the arguments and environment; the binary, working directory
                    // and host stored in the state are ignored here.
                    public void applyState(RunConfigurationState state) {
                        arguments = state.arguments;
                        environment = new HashMap<String, String>(state.environment);
                    }
                },
                new Saver() {

                    public void save(URI location) {
                        // Writes seven values in a fixed order that load reads back by index, so
                        // any change to the order or count here needs the same change in load.
                        Utils.saveToFile(Utilities.toURI(new File(location.getPath(), EXECUTION_OPTIONS_STORAGE_FILE)), null,
                                new String[]{arguments, workingDirectory, Utils.mapToString(environment), consoleType.toString(),
                                    Utils.listToString(aui.getCachedValues()), externalTerminalPath, externalTerminalType}
                        ); //NOI18N
                    }

                    public void forget(URI location) {
                        // Deletes the stored file for this location; the in-memory settings are
                        // left as they are.
                        new File(location.getPath(), EXECUTION_OPTIONS_STORAGE_FILE).delete();
                    }
                },
                new Loader() {

                    public void load(URI location) {
                        // Must equal the number of values save writes; a file with any other count
                        // is ignored and leaves every field unchanged.
                        final int NUMBER_OF_FIELDS_TO_STORE = 7;
                        File file = new File(location.getPath(), EXECUTION_OPTIONS_STORAGE_FILE);
                        // A missing or unreadable file leaves the current values in place.
                        if (file.canRead()) {
                            // The identity converter keeps each stored value as the string it was
                            // saved as.
                            Object[] values = Utils.loadFromFile(Utilities.toURI(file), new Utils.StringToObjectConverter<String>() {

                                public String convert(String value) {
                                    return value;
                                }
                            });
                            if (values.length == NUMBER_OF_FIELDS_TO_STORE) {
                                arguments = values[0].toString();
                                workingDirectory = values[1].toString();
                                environment = Utils.stringToMap(values[2].toString());
                                // save writes consoleType.toString(), which is the constant name
                                // because ConsoleType does not override it, so valueOf can map it
                                // back; an unknown name throws.
                                consoleType = ConsoleType.valueOf(values[3].toString());
                                // Restores the arguments history of the combo from the saved list.
                                aui.reinitCache(Utils.stringToList(values[4].toString()));
                                externalTerminalPath = values[5].toString();
                                externalTerminalType = values[6].toString();
                            }
                        }
                    }
                });
    }

    /**
     * An immutable snapshot of a run setup, kept in the state history. Equality looks only at the
     * binary, arguments and environment, so two states that differ only in working directory or
     * host count as equal.
     */
    public static final class RunConfigurationState implements StateManager.State {

        private static final long serialVersionUID = 1L;
        private final String binary;
        private final String arguments;
        private final Map<String, String> environment;
        private final String workingDir;
        private final String host;

        private RunConfigurationState(String binary, String arguments, Map<String, String> environment, String workingDir, String host) {
            this.binary = binary;
            this.arguments = arguments;
            // Copies the map, so later changes to the configuration's environment do not alter the
            // snapshot.
            this.environment = new HashMap<String, String>(environment);
            this.workingDir = workingDir;
            this.host = (host == null) ? "localhost" : host; //NOI18N
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof RunConfigurationState) {
                RunConfigurationState other = (RunConfigurationState) obj;
                return binary.equals(other.binary)
                        && arguments.equals(other.arguments)
                        && environment.equals(other.environment);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Hashes the same three fields that equals compares, which keeps the two consistent.
            return Arrays.hashCode(new Object[]{binary, arguments, environment});
        }

        public String getDisplayName() {
            // Shows the arguments, then " | ", then the environment joined with spaces and "="; an
            // empty part is replaced by a localized placeholder.
            return ((arguments.isEmpty()) ? NbBundle.getMessage(RunConfigurationImpl.class, "EMPTY_ARGUMENTS") : arguments) //NOI18N
                    + " | " + ((environment.isEmpty()) ? NbBundle.getMessage(RunConfigurationImpl.class, "EMPTY_ENVIRONMENT") //NOI18N
                    : Utils.mapToString(environment, " ", "="));//NOI18N
        }

        public String getFullDisplayName() {
            return binary + " " + arguments; //NOI18N
        }

        public Lookup getLookup() {
            // Exposes the snapshot as a Binary in its lookup; getEnvironment there returns the
            // state's own map.
            return Lookups.fixed(new Binary() {

                public String getHost() {
                    return host;
                }

                public String getPath() {
                    return binary;
                }

                public String getArguments() {
                    return arguments;
                }

                public String getWorkingDirectory() {
                    return workingDir;
                }

                public Map<String, String> getEnvironment() {
                    return environment;
                }

                @Override
                public String toString() {
                    return binary;
                }
            });
        }
    }

    /**
     * represents a console type for application execution
     */
    public static enum ConsoleType implements Displayable {

        /**
         * Display names come from the bundle; save and load use the constant names instead.
         */
        INTERNAL(NbBundle.getMessage(RunConfigurationImpl.class, "INTERNAL_TERMINAL")), EXTERNAL(NbBundle.getMessage(RunConfigurationImpl.class, "EXTERNAL_TERMINAL")), OUTPUT(NbBundle.getMessage(RunConfigurationImpl.class, "OUTPUT_WINDOW")); //NOI18N
        private final String displayName;

        private ConsoleType(String displayName) {
            this.displayName = displayName;
        }

        public int getPosition() {
            // Returns -1 for every constant.
            return -1;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getDescription() {
            return "";
        }
    }

    private final class ExecutionOptionsCategoryUI extends CategoryUIHelper {

        @Override
        protected Collection<? extends PropertyUI> createProperties() {
            // Terminal detection runs each time the properties are created; outside Windows it
            // searches for three terminals, each allowed up to 5 seconds.
            final Map<String, DisplayableAdapter<String>> externalTerminalTypes = getExternalTerminalTypes();
            // Fills in the default terminal path only when none was loaded or chosen, so a saved
            // path is kept.
            if (externalTerminalTypes.containsKey(DEFAULT_EXTERNAL_TERMINAL) && externalTerminalPath.length() == 0) {
                externalTerminalPath = externalTerminalTypes.get(DEFAULT_EXTERNAL_TERMINAL).getObject();
            }
            // Kept in a local because the terminal chooser's isEnabled reads this chooser's
            // pending value.
            final PropertyUI<ConsoleType> ctui = PropertyUIFactory.createChooseUI(20,
                    NbBundle.getMessage(RunConfigurationImpl.class, "CONSOLE_TYPE"), //NOI18N
                    NbBundle.getMessage(RunConfigurationImpl.class, "CONSOLE_TYPE_DESCRIPTION"),
                    ConsoleType.values(),
                    new PropertyUIFactory.PropertyCallback<ConsoleType>() {

                        public void setValue(ConsoleType value) {
                            consoleType = value;
                        }

                        public boolean validate(ConsoleType value) {
                            return true;
                        }

                        public boolean isEnabled() {
                            return true;
                        }

                        public ConsoleType getValue() {
                            return consoleType;
                        }
                    }, EXECUTION_UI_GROUP);
            // The host and executable are shown read-only and are taken from binaryLocation.
            return Arrays.asList(new PropertyUI[]{
                        PropertyUIFactory.createReadOnlyUI(1,
                        NbBundle.getMessage(RunConfigurationImpl.class, "HOST"), //NOI18N
                        NbBundle.getMessage(RunConfigurationImpl.class, "HOST_DESCRIPTION"),
                        RemoteUtils.getExecutionEnvironment(binaryLocation).getHost()),
                        PropertyUIFactory.createReadOnlyUI(2,
                        NbBundle.getMessage(RunConfigurationImpl.class, "EXECUTABLE"), //NOI18N
                        NbBundle.getMessage(RunConfigurationImpl.class, "EXECUTABLE_DESCRIPTION"),
                        binaryLocation.getPath()),
                        PropertyUIFactory.createChooseUI(21,
                        NbBundle.getMessage(RunConfigurationImpl.class, "TerminalType_LBL"),//NOI18N
                        NbBundle.getMessage(RunConfigurationImpl.class, "TerminalType_HINT"), //NOI18N
                        externalTerminalTypes.values(),
                        new PropertyUIFactory.PropertyCallback<DisplayableAdapter<String>>() {

                            // Stores both the path and the display name; getValue later finds the
                            // entry again by display name, so a saved type that is no longer
                            // detected gives null.
                            public void setValue(DisplayableAdapter<String> value) {
                                externalTerminalPath = value.getObject();
                                externalTerminalType = value.getDisplayName();
                            }

                            public boolean validate(DisplayableAdapter<String> value) {
                                return true;
                            }

                            public boolean isEnabled() {
                                // The terminal choice is enabled only while the console chooser's
                                // pending value is EXTERNAL, and stays enabled if that chooser has
                                // no edit ability.
                                final EditAbilityProvider editable = ctui.getLookup().lookup(EditAbilityProvider.class);
                                if (editable != null) {
                                    return editable.getTemporaryValue().equals(ConsoleType.EXTERNAL);
                                }
                                return true;
                            }

                            public DisplayableAdapter<String> getValue() {
                                return externalTerminalTypes.get(externalTerminalType);
                            }
                        }, EXECUTION_UI_GROUP),
                        ctui,
                        aui,
                        new EnvironmentPropertyUI(),
                        new WorkingDirectoryPropertyUI()
                    });
        }

        @Override
        public int getPosition() {
            // Position 10 places the run category among the configuration's categories.
            return 10;
        }

        @Override
        public String getDisplayName() {
            return NbBundle.getMessage(RunConfigurationImpl.class, "RUN"); //NOI18N
        }
    }

    private final class WorkingDirectoryPropertyUI extends FileChoosePropertyUI {

        public WorkingDirectoryPropertyUI() {
            super(3, NbBundle.getMessage(RunConfigurationImpl.class, "WORKING_DIRECTORY"), //NOI18N
                    NbBundle.getMessage(RunConfigurationImpl.class, "WORKING_DIRECTORY_DESCRIPTION"),
                    EXECUTION_OPTIONS_GROUP,
                    true);
        }

        public String getValue() {
            return workingDirectory;
        }

        @Override
        protected void setValue(String value) {
            // The old value is captured before assignment, so listeners get the pair in the
            // firePropertyChange call below.
            String oldValue = workingDirectory;
            workingDirectory = value;
            getListeners().firePropertyChange("working_directory", oldValue, value); //NOI18N
        }

        @Override
        public ExecutionEnvironment getExecutionEnvironment() {
            // Takes the host from binaryLocation, so the working directory is chosen on the
            // machine the binary runs on.
            return RemoteUtils.getExecutionEnvironment(binaryLocation);
        }
    }

    /**
     * A combo whose cached values form the arguments history that the saver stores and the loader
     * restores.
     */
    private final class ArgumentsPropertyUI extends ComboEditPropertyUI {

        public ArgumentsPropertyUI() {
            super(2, NbBundle.getMessage(RunConfigurationImpl.class, "ARGUMENTS"), //NOI18N
                    NbBundle.getMessage(RunConfigurationImpl.class, "ARGUMENTS_DESCRIPTION"),
                    EXECUTION_OPTIONS_GROUP);
        }

        @Override
        protected String getValueString() {
            return arguments;
        }

        @Override
        protected void setValueString(String value) {
            // Listeners receive both the old and the new arguments under the "arguments" property
            // name.
            String oldValue = arguments;
            arguments = value;
            getListeners().firePropertyChange("arguments", oldValue, value); //NOI18N
        }
    }

    private final class EnvironmentPropertyUI extends PairListPropertyUI {

        public EnvironmentPropertyUI() {
            super(5, NbBundle.getMessage(RunConfigurationImpl.class, "ENVIRONMENT"), //NOI18N
                    NbBundle.getMessage(RunConfigurationImpl.class, "ENVIRONMENT_DESCRIPTION"),
                    EXECUTION_OPTIONS_GROUP,
                    NbBundle.getMessage(RunConfigurationImpl.class, "ENVIRONMENT_TITLE")); //NOI18N
        }

        @Override
        protected void setValueMap(Map vm) {
            // The old map is copied before the field is replaced, so listeners see the previous
            // contents; the new map is stored as given, not copied.
            Map oldValue = new LinkedHashMap(environment);
            environment = vm;
            getListeners().firePropertyChange("environment", oldValue, vm); //NOI18N
        }

        public Map<String, String> getValueMap() {
            // Returns the live field, not a copy, so edits to the returned map change the
            // configuration directly.
            return environment;
        }
    }
}
