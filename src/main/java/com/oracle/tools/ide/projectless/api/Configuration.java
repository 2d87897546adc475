/*
 * Lookup-backed configuration taking PropertyChangeListeners; RunConfiguration extends it with
 * arguments, working directory and environment getters.
 */
package com.oracle.tools.ide.projectless.api;

import java.beans.PropertyChangeListener;

import org.openide.util.Lookup;

public interface Configuration extends Lookup.Provider {
    void addChangeListener(PropertyChangeListener listener);

    void removeChangeListener(PropertyChangeListener listener);
}
