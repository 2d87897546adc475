/*
 * Supplies the configuration UI for a GDB configuration by delegating to that configuration's
 * getUIImpl().
 */
package com.oracle.tools.ide.projectless.debug.impl.gdb;

import com.oracle.tools.ide.projectless.api.ui.ItemConfigurationUI;
import com.oracle.tools.ide.projectless.spi.ui.TargetConfigurationUIFactory;

public final class GdbDebugConfigurationUIFactoryImpl extends TargetConfigurationUIFactory<GdbDebugConfigurationImpl> {

    @Override
    public ItemConfigurationUI getUI(GdbDebugConfigurationImpl configuration) {
        // A null configuration raises NullPointerException here.
        return configuration.getUIImpl();
    }
}
