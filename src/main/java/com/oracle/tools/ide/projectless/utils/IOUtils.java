package com.oracle.tools.ide.projectless.utils;

import com.oracle.tools.ide.projectless.api.Target;
import com.oracle.tools.ide.projectless.api.run.RunConfiguration;
import com.oracle.tools.ide.projectless.impl.RunConfigurationImpl;
import com.oracle.tools.ide.projectless.spi.ui.ExecutionOutputActionsProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.Action;

import org.netbeans.modules.nativeexecution.api.execution.IOTabsController;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.openide.windows.IOProvider;
import org.openide.windows.InputOutput;

/**
 * I/O utility class
 */
public final class IOUtils {
    
    private IOUtils() { }
    
    /**
     * Get an I/O holder for the target
     * @param target target to get holder for
     * @return I/O holder
     */
    public static IOHolder getIOHolder(Target target) {
        // The target's display name becomes both the tab group name and the tab title.
        return getIOHolder(target.getLookup(), target.getDisplayName());
    }
    
    /**
     * Get an I/O holder for the title
     * @param targetLookup lookup to be used to get parameters to be used  
     * by output tab actions
     * @param title title of the output window
     * @return I/O holder
     */
    public static IOHolder getIOHolder(final Lookup targetLookup, final String title) {
        IOTabsController.TabsGroup group = IOTabsController.getDefault().openTabsGroup(title, true);
        IOTabsController.IOTabFactory factory = new IOTabsController.IOTabFactory() {
            @Override
            public InputOutput createNewTab(String tabName) {
                // tabName is ignored. Every tab gets the holder's title and the actions from
                // getIOActions.
                return IOProvider.getDefault().getIO(title, getIOActions(targetLookup, title));
            }
        };
        // Only a RunConfigurationImpl with an INTERNAL console switches to the Terminal provider.
        // A lookup without such a configuration keeps the plain output tab.
        RunConfigurationImpl configuration = targetLookup.lookup(RunConfigurationImpl.class);
        if (configuration != null && configuration.getConsoleType().equals(RunConfigurationImpl.ConsoleType.INTERNAL)) {
            factory = new IOTabsController.IOTabFactory() {
                @Override
                public InputOutput createNewTab(String tabName) {
                    String TERM_PROVIDER = "Terminal"; //NOI18N
                    IOProvider termProvider = IOProvider.get(TERM_PROVIDER);
                    // If no Terminal provider is registered, the output window is used.
                    if (termProvider != null) {
                        return termProvider.getIO(title, getIOActions(targetLookup, title));
                    }
                    return IOProvider.getDefault().getIO(title, getIOActions(targetLookup, title));
                }
            };
        }
        // The group is locked before the tab is taken. It stays locked until releaseUsedTabs, so
        // every caller must call releaseUsedTabs when finished with the I/O.
        group.lockAndReset();
        final InputOutput io = IOTabsController.getInputOutput(group.getTab(title, factory));
        return new IOHolder() {
            @Override
            public InputOutput getIO() {
                return io;
            }

            @Override
            public void releaseUsedTabs() {
                group.unlockAndCloseOutput();
            }
        };
    }
    
    /**
     * Get acttions to be attached to the output window
     * @param targetLookup lookup to be used to get parameters to be used  
     * by output tab actions
     * @param title title of the output window
     * @return list of actions (includes actions created in output tab actions providers)
     */
    public static Action[] getIOActions(Lookup targetLookup, String title) {
        List<Action> list = new ArrayList<>();
        // Providers registered under "cnd/projectless" are asked in lookup order, with the title
        // as the only extra parameter. Null results are skipped, so the array may be empty.
        for (ExecutionOutputActionsProvider provider : Lookups.forPath("cnd/projectless").lookupAll(ExecutionOutputActionsProvider.class)) { //NOI18N
            Collection<Action> actions = provider.getActions(targetLookup, title);
            if (actions != null) {
                list.addAll(actions);
            }
        }
        return list.toArray(new Action[list.size()]);
    }
    
    /**
     * Get a legacy console type used for target run configuration
     * @param configuration configuration to get console type for
     * @return console type
     */
    public static int getLegacyConsoleType(RunConfiguration configuration) {
        // legacy console type values
        final int CONSOLE_TYPE_DEFAULT = 0;
        final int CONSOLE_TYPE_EXTERNAL = 1;
        final int CONSOLE_TYPE_OUTPUT_WINDOW = 2;
        final int CONSOLE_TYPE_INTERNAL = 3;
        // Only RunConfigurationImpl carries a console type. Any other configuration, or a console
        // type not in the switch, yields the default 0; EXTERNAL gives 1, OUTPUT gives 2, INTERNAL
        // gives 3.
        if (configuration instanceof RunConfigurationImpl) {
            switch (((RunConfigurationImpl)configuration).getConsoleType()) {
                case EXTERNAL:
                    return CONSOLE_TYPE_EXTERNAL;
                case INTERNAL:
                    return CONSOLE_TYPE_INTERNAL;
                case OUTPUT:
                    return CONSOLE_TYPE_OUTPUT_WINDOW;
            }
        } 
        return CONSOLE_TYPE_DEFAULT;
    }
    
    /**
     * A holder for the I/O and used tabs
     */
    public interface IOHolder {
        /**
         * getIO returns the tab fixed when the holder was made. releaseUsedTabs unlocks the group
         * and closes its output.
         */
        InputOutput getIO();
        void releaseUsedTabs();
    }
    
}
