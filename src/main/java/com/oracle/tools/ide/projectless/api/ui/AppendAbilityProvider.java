package com.oracle.tools.ide.projectless.api.ui;

/**
 * Receives values appended one at a time; the boolean result lets a caller tell whether the value
 * was accepted.
 */
public interface AppendAbilityProvider<T> {
    
    /**
     * Called when value are appended.
     * @param value
     * @return <code>true</code> if the value was accepted, <code>false</code> if not.
     */
    public boolean appendValue(T value);
}
