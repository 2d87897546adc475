/*
 * Connects the target-configuration UI SPI to LauncherConfiguration by returning the UI its
 * ConfigurationHelper base builds.
 */
package com.oracle.tools.ide.projectless.impl.launchers;

import com.oracle.tools.ide.projectless.api.ui.ItemConfigurationUI;
import com.oracle.tools.ide.projectless.spi.ui.TargetConfigurationUIFactory;

public final class LauncherConfigurationUIFactoryImpl extends TargetConfigurationUIFactory<LauncherConfiguration> {
    @Override
    public ItemConfigurationUI getUI(LauncherConfiguration configuration) {
        return configuration.getUI();
    }
}
