/*
 * Wraps any object so it can be shown as a Displayable with a display name, description and
 * position, while equality and hashing follow the wrapped object alone.
 */
package com.oracle.tools.ide.projectless.utils.ui;

import com.oracle.tools.ide.projectless.api.ui.Displayable;

public class DisplayableAdapter<T> implements Displayable{

    /**
     * Stays -1 unless the four-argument constructor sets it.
     */
    private int position = -1;
    private String displayName;
    private String description = "";
    private T object = null;

    public DisplayableAdapter(T object) {
        this.object = object;
        // Uses the object's toString as the display name, so a null object fails here.
        displayName = object.toString();
    }

    public DisplayableAdapter(T object, String displayName, String description, int position) {
        this.object = object;
        this.displayName = displayName;
        this.description = description;
        this.position = position;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getDescription() {
        return description;
    }

    public T getObject() {
        return object;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof DisplayableAdapter) {
            // Two adapters are equal when their wrapped objects are, whatever their names,
            // descriptions or positions.
            return ((DisplayableAdapter)obj).getObject().equals(getObject());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return object.hashCode();
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

}
