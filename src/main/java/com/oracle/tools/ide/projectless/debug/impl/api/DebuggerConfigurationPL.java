/*
 * Keeps one target's settings for one debugger engine and shows them as an editable category in a
 * settings UI. The constructor takes the target's DebugTargetList from the lookup and starts from
 * its first record. When the list has no first record, it builds a new DebugTarget instead, from
 * the lookup's MakeConfiguration if there is one. Every getter reads the engine's DbgProfile from
 * previousState. The nested category edits a clone of that profile in a property sheet, then
 * copies it back, records the target and saves the list to a per-target userdir file.
 */
package com.oracle.tools.ide.projectless.debug.impl.api;

import com.oracle.tools.ide.projectless.api.ui.CategoryUI;
import com.oracle.tools.ide.projectless.api.ui.ItemConfigurationUI;
import com.oracle.tools.ide.projectless.api.ui.PropertyUI;
import com.oracle.tools.ide.projectless.debug.api.DebugConfiguration;
import com.oracle.tools.ide.projectless.debug.impl.DebugConfigurationImpl;
import com.oracle.tools.ide.projectless.utils.ConfigurationHelper;
import com.oracle.tools.ide.projectless.utils.TargetUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.net.URI;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.JPanel;

import org.netbeans.modules.cnd.debugger.common2.debugger.api.EngineTypeManager;
import org.netbeans.modules.cnd.debugger.common2.debugger.debugtarget.DebugTarget;
import org.netbeans.modules.cnd.debugger.common2.debugger.debugtarget.DebugTargetList;
import org.netbeans.modules.cnd.debugger.common2.debugger.options.DbgProfile;
import org.netbeans.modules.cnd.debugger.common2.debugger.options.DebuggerOption;
import org.netbeans.modules.cnd.debugger.common2.utils.UserdirFile;
import org.netbeans.modules.cnd.makeproject.api.configurations.MakeConfiguration;
import org.openide.explorer.propertysheet.PropertySheet;
import org.openide.nodes.AbstractNode;
import org.openide.nodes.Children;
import org.openide.nodes.Node;
import org.openide.nodes.Sheet;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.Utilities;

/**
 * Subclasses only supply getPosition; the debugger ID passed to the constructor picks both the
 * engine profile and the bundle key of the category name.
 */
public abstract class DebuggerConfigurationPL extends ConfigurationHelper implements DebugConfiguration {

    private static final String moduleFolderName = "DbxGui"; // NOI18N
    private static final String folderName = "DebugTargets"; // NOI18N

    public static final String STEPINTO_CONTEXT = "stepinto"; // NOI18N

    public static final String DEBUG_CONTEXT = "debug"; // NOI18N

    /**
     * Built from the module folder, the DebugTargets folder and the target's file name, so each
     * target has its own save location.
     */
    private final UserdirFile userdirFile;
    private final DebugTargetList debugTargetList;
    /**
     * The DebugTarget that all profile getters read; acceptChanges records and saves it.
     */
    private DebugTarget previousState;
    private final String debuggerID;
    private final Lookup targetLookup;

    protected DebuggerConfigurationPL(URI targetIdentity, Lookup targetLookup, String debuggerID) {
        this.targetLookup = targetLookup;
        this.debugTargetList = targetLookup.lookup(DebugTargetList.class);
        this.userdirFile = new UserdirFile(moduleFolderName, folderName, TargetUtils.getFileName(targetIdentity));
        // Record 0 is taken as the target's saved state; when it is null, a fresh DebugTarget is
        // seeded from the lookup's MakeConfiguration if present, else left at defaults.
        this.previousState = (DebugTarget) debugTargetList.getRecordAt(0);
        if (previousState == null) {
            MakeConfiguration configuration = targetLookup.lookup(MakeConfiguration.class);
            if (configuration == null) {
                previousState = new DebugTarget();
            } else {
                previousState = new DebugTarget(configuration);
            }
        }
        this.debuggerID = debuggerID;
    }

    protected abstract int getPosition();

    public final String getDebuggerID() {
        return debuggerID;
    }

    protected final UserdirFile getUserdirFile() {
        return userdirFile;
    }

    protected final DebugTarget getPreviousState() {
        return previousState;
    }

    protected final void setPreviousState(DebugTarget previousState) {
        this.previousState = previousState;
    }

    protected DebugTargetList getDebugTargetList() {
        return debugTargetList;
    }

    protected CategoryUI createCategory() {
        return new DebugOptionsCategoryUI();
    }

    @Override
    protected ItemConfigurationUI getUI() {
        return super.getUI();
    }

    @Override
    public DebugConfiguration.Option<?> getOption(String optionName) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Map<String, DebugConfiguration.Option<?>> getAllOptions() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public DbgProfile getDebuggerProfile() {
        // The engine type is resolved from debuggerID on each call, so the profile follows any
        // DebugTarget later set through setPreviousState.
        return previousState.getDbgProfile(EngineTypeManager.getEngineTypeByID(getDebuggerID()));
    }

    public String getWorkingDirectory() {
        return getDebuggerProfile().getDebugDir();
    }

    public String[] getDebugCommand() {
        // The DEBUG_COMMAND option holds one string; parseParameters splits it into words, the
        // first being the executable and the rest its arguments.
        return Utilities.parseParameters(getDebuggerProfile().getOptions().byName(DebuggerOption.DEBUG_COMMAND.getName()).toString());
    }

    public void setDebugCommand(String value) {
        getDebuggerProfile().getOptions().byName(DebuggerOption.DEBUG_COMMAND.getName()).set(value);
    }

    public String getExecutable() {
        String[] debugCommand = getDebugCommand();
        // An empty command yields an empty executable instead of an index error.
        if (debugCommand.length == 0) {
            return ""; // NOI18N
        }
        return debugCommand[0];
    }

    public String getArguments() {
        String[] params = getDebugCommand();
        StringBuilder retVal = new StringBuilder();
        // Each argument is quoted and followed by a space: the words ["/bin/app", "-v", "x y"]
        // give "-v" "x y" with a trailing space, and a lone executable gives an empty string.
        if (params.length > 1) {
            for (int i = 1; i < params.length; i++) {
                retVal.append("\"").append(params[i]).append("\" "); // NOI18N
            }
        }
        return retVal.toString();

    }

    /**
     * It has no PropertyUI items of its own and supplies a custom editor built on the profile's
     * property sheet.
     */
    private final class DebugOptionsCategoryUI implements CategoryUI {

        /**
         * Set each time the editor's sheet is created and read by acceptChanges, so the sheet must
         * be built before changes are accepted.
         */
        private DbgProfile debuggerProfileClone;

        @Override
        public int getPosition() {
            return DebuggerConfigurationPL.this.getPosition();
        }

        @Override
        public String getDisplayName() {
            // The debugger ID doubles as the bundle key, looked up beside the concrete subclass.
            return NbBundle.getMessage(DebuggerConfigurationPL.this.getClass(), DebuggerConfigurationPL.this.debuggerID);
        }

        @Override
        public CategoryUI.CustomEditorSupport getCustomEditorSupport() {
            return new CategoryUI.CustomEditorSupport() {
                @Override
                public Component getEditor(List<? extends PropertyUI> properties) {
                    JPanel container = new JPanel(new BorderLayout());
                    PropertySheet ps = new PropertySheet();
                    ps.setNodes(new Node[]{new AbstractNode(Children.LEAF) {

                        @Override
                        protected Sheet createSheet() {
                            // Sheet edits land on a clone made against the live profile's own
                            // configuration, leaving the live profile untouched until
                            // acceptChanges assigns it back.
                            debuggerProfileClone = (DbgProfile) DebuggerConfigurationPL.this.getDebuggerProfile().clone(DebuggerConfigurationPL.this.getDebuggerProfile().getConfiguration());
                            return debuggerProfileClone.getSheet();
                        }

                    }
                    });
                    container.add(ps, BorderLayout.CENTER);
                    return container;
                }

                @Override
                public void acceptChanges() {
                    // previousState can be set to null through setPreviousState, so it is rebuilt
                    // the same way as in the constructor.
                    if (previousState == null) {
                        previousState = (DebugTarget) debugTargetList.getRecordAt(0);
                        if (previousState == null) {
                            MakeConfiguration configuration = targetLookup.lookup(MakeConfiguration.class);
                            if (configuration == null) {
                                previousState = new DebugTarget();
                            } else {
                                previousState = new DebugTarget(configuration);
                            }
                        }
                    }
                    // copy the edited clone back and persist the target
                    getDebuggerProfile().assign(debuggerProfileClone);
                    // The target is added to the list before the whole list is written to the
                    // target's userdir file.
                    debugTargetList.addRecord(previousState);
                    debugTargetList.save(userdirFile);
                }

                @Override
                public void rollbackChanges() {
                }
            };
        }

        @Override
        public Collection<? extends PropertyUI> getProperties() {
            return Collections.EMPTY_LIST;
        }

        @Override
        public String getParent() {
            // Nests this category under the one named by the DEBUG key of DebugConfigurationImpl's
            // bundle.
            return NbBundle.getMessage(DebugConfigurationImpl.class, "DEBUG");
        }

        @Override
        public String getDescription() {
            return getDisplayName();
        }
    }
}
