/*
 * Supplies the UI for a debug configuration by returning the UI that the configuration itself
 * builds, without adding anything of its own.
 */
package com.oracle.tools.ide.projectless.debug.impl;

import com.oracle.tools.ide.projectless.api.ui.ItemConfigurationUI;
import com.oracle.tools.ide.projectless.spi.ui.TargetConfigurationUIFactory;

public class DebugConfigurationUIFactoryImpl
        extends TargetConfigurationUIFactory<DebugConfigurationImpl> {
    public DebugConfigurationUIFactoryImpl() {
    }

    @Override
    public ItemConfigurationUI getUI(DebugConfigurationImpl configuration) {
        return configuration.getUI();
    }
}
