package com.oracle.tools.ide.projectless.api.ui;

/**
 * Marks all GUI components which are able to be well displayed to user.
 * 
 */
public interface Displayable {

    /**
     * Position used to order displayable items relative to each other.
     */
    int getPosition();

    String getDisplayName();

    String getDescription();
}
