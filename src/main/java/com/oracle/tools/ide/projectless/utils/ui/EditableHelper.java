package com.oracle.tools.ide.projectless.utils.ui;

import com.oracle.tools.ide.projectless.api.ui.EditAbilityProvider;

/**
 * Helper to be extended instead {@link EditAbilityProvider}.
 * <code>setValue</code> and <code>getValue</code> methods are to be implemented
 * instead <code>setTemporaryValue</code>, <code>acceptTemporaryValue</code>,
 * <code>rollbackTemporaryValue</code> and <code>getTemporaryValue</code>
 */
public abstract class EditableHelper<T> implements EditAbilityProvider<T>{

    /**
     * Null means no pending edit. Because of this, null itself can never be staged as a temporary
     * value.
     */
    private T value = null;

    @Override
    public void setTemporaryValue(T value) {
        this.value = value;
    }

    @Override
    public T getTemporaryValue() {
        // With no pending edit, this reads through to the committed value.
        return value == null ? getValue() : value;
    }

    /**
     * Set the property to a given value
     *
     * @param value the value to set
     */
    protected abstract void setValue(T value);

    @Override
    public boolean acceptTemporaryValue() {
        // With nothing pending, the commit succeeds and setValue is not called. A value that fails
        // validation stays pending, so it can be corrected or rolled back.
        if (value != null) {
            if (validate(value)) {
                setValue(value);
                // Cleared only after setValue returns. If setValue throws, the edit stays pending.
                value = null;
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public void rollbackTemporaryValue() {
        value = null;
    }

    @Override
    public T getDefaultValue() {
        return null;
    }

    @Override
    public boolean validate(T value) {
        return true;
    }

    protected abstract T getValue();

}
