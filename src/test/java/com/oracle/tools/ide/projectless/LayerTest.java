package com.oracle.tools.ide.projectless;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.openide.filesystems.FileUtil;

/**
 * The module's layer, named by its manifest, is loaded into the configuration file system, where
 * the host builds its menus, toolbars and file-node actions from it.
 */
public class LayerTest {

    @Test
    public void layerRegistersMenusToolbarAndExecutableActions() {
        // Shadow files are named after the action's full class name with dots turned into dashes,
        // so moving or renaming an action class changes these paths.
        String prefix = "com-oracle-tools-ide-projectless-";
        assertNotNull(FileUtil.getConfigFile("Menu/Debug/" + prefix + "debug-impl-DebugTargetAction.shadow"));
        assertNotNull(FileUtil.getConfigFile("Menu/Tools/" + prefix + "utils-ui-EditHostListAction2.shadow"));
        assertNotNull(FileUtil.getConfigFile("Toolbars/Debug/" + prefix + "debug-impl-history-DebugRecentAction.shadow"));
        // Actions under the ELF executable MIME type's loader appear on the file nodes of such
        // binaries.
        assertNotNull(FileUtil.getConfigFile("Loaders/application/x-executable+elf/Actions/" + prefix + "impl-project-RunTargetAction.shadow"));
    }
}
