package com.oracle.tools.ide.projectless.api.ui;

import org.openide.util.Lookup;

/**
 * This is an interface marking an object as capable of UI representation inside Customizer.
 * 
 */
public interface PropertyUI<T> extends Displayable, Lookup.Provider {

    /**
     * Current value, whose type is reported by getValueType.
     */
    T getValue();

    Class<T> getValueType();

    boolean isEnabled();
    
    /**
     * Name of the group this property is shown under.
     */
    String getGroup();

}
