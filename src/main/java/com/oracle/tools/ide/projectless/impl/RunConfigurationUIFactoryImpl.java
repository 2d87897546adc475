/*
 * Supplies the configuration UI factory with the UI each RunConfigurationImpl builds for itself,
 * adding nothing of its own.
 */
package com.oracle.tools.ide.projectless.impl;

import com.oracle.tools.ide.projectless.api.ui.ItemConfigurationUI;
import com.oracle.tools.ide.projectless.spi.ui.TargetConfigurationUIFactory;

/**
 * Provides the configuration UI of RunConfigurationImpl instances.
 */
public final class RunConfigurationUIFactoryImpl extends TargetConfigurationUIFactory<RunConfigurationImpl> {

    @Override
    public ItemConfigurationUI getUI(RunConfigurationImpl ri) {
        return ri.getUI();
    }
}
