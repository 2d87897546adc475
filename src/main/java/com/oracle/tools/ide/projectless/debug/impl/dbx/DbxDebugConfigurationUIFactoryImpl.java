/*
 * Supplies the configuration UI for a dbx configuration by delegating to its package-private
 * getUIImpl, which returns the base class UI.
 */
package com.oracle.tools.ide.projectless.debug.impl.dbx;

import com.oracle.tools.ide.projectless.api.ui.ItemConfigurationUI;
import com.oracle.tools.ide.projectless.spi.ui.TargetConfigurationUIFactory;

public final class DbxDebugConfigurationUIFactoryImpl extends TargetConfigurationUIFactory<DbxDebugConfigurationImpl>{
    @Override
    public ItemConfigurationUI getUI(DbxDebugConfigurationImpl configuration){
        return configuration.getUIImpl();
    }
}
