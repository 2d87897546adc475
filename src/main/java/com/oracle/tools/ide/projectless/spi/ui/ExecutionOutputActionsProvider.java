package com.oracle.tools.ide.projectless.spi.ui;

import java.util.Collection;

import javax.swing.Action;

import org.openide.util.Lookup;

/**
 * Provides additional actions to be attached to the output window
 * 
 * 
 */
public interface ExecutionOutputActionsProvider {
    /**
     * Get actions to be attached to the output window
     * @param targetLookup target lookup
     * @param params additional parameters
     * @return collection of actions
     */
    Collection<Action> getActions(Lookup targetLookup, Object ... params);
}
