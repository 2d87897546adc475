/*
 * Converts values of type T to and from their string form.
 */
package com.oracle.tools.ide.projectless.api.ui;

public interface ConvertAbilityProvider<T> {
    
    public T fromString(String value);
    
    public String toString(T value);
    
    
}
