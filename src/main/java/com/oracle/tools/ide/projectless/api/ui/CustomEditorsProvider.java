/*
 * Supplies custom and in-place editors as lookups for a context lookup, plus a set of properties.
 */
package com.oracle.tools.ide.projectless.api.ui;

import java.util.Properties;

import org.openide.util.Lookup;

public interface CustomEditorsProvider {

    public Lookup getCustomEditor(Lookup context);

    public Lookup getCustomInplaceEditor(Lookup context);
    
    public Properties getProperties();

}
