/*
 * Abstract factory that builds the ItemConfigurationUI for one source file of subtype T.
 */
package com.oracle.tools.ide.projectless.spi.ui;

import com.oracle.tools.ide.projectless.api.sources.SourceFile;
import com.oracle.tools.ide.projectless.api.ui.ItemConfigurationUI;

public abstract class SourceFileConfigurationUIFactory<T extends SourceFile> {

    public abstract ItemConfigurationUI getUI(T sourceFile);
    
}
