package com.oracle.tools.ide.projectless.api.ui;

/**
 *
 * Mark object as capable of editing of type <code>T</code>
 *
 */
public interface EditAbilityProvider<T> {
    
    /**
     * Value in effect when no temporary value has been accepted.
     */
    T getDefaultValue();

    /**
     * Validates if value is correct for type.
     * @param value 
     */
    boolean validate(T value);

    /**
     * Every call of this method causes rollback of the last value.
     * @param value
     */
    public void setTemporaryValue(T value);

    /**
     * Returns the pending value set by setTemporaryValue.
     */
    public T getTemporaryValue();

    /**
     * Calling this method means acceptance of temporary value by user and marks it as default.
     * @return <code>true</code> if value was accepted, <code>false</code> otherwise.
     */
    public boolean acceptTemporaryValue();
    
    /**
     * Rollbacks temporary value so default value will make value.
     */
    public void rollbackTemporaryValue();
}
