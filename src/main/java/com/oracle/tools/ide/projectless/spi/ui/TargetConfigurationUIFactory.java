/*
 * Abstract factory that builds the ItemConfigurationUI for one Configuration of subtype T.
 */
package com.oracle.tools.ide.projectless.spi.ui;

import com.oracle.tools.ide.projectless.api.Configuration;
import com.oracle.tools.ide.projectless.api.ui.ItemConfigurationUI;

public abstract class TargetConfigurationUIFactory<T extends Configuration> {

    public abstract ItemConfigurationUI getUI(T configuration);
    
}
