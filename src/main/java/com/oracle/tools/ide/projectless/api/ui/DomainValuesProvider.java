package com.oracle.tools.ide.projectless.api.ui;

import java.util.Collection;

/**
 * Provider of set of possible value
 * 
 */
public interface DomainValuesProvider<T> {

    /**
     * Returns the set of values a property may take.
     */
    public Collection<T> availableValues();
}
