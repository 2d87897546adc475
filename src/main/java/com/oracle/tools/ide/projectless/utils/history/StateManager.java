package com.oracle.tools.ide.projectless.utils.history;

import java.io.Serializable;

import org.openide.util.Lookup;

/**
 * Saves and restores states
 * @param <T> the type of State that will be managed
 */
public interface StateManager<T extends StateManager.State> {


    /**
     * Save the current state
     * @return the current state
     */
    public T saveState();

    /**
     * Set the current state
     * @param state the state to set
     */
    public void applyState(T state);

    /**
     * Object defining a state for a {@link StateManager}
     */
    public interface State extends Lookup.Provider, Serializable {

        /**
         * Get a short display name
         * @return a short display name
         */
        public String getDisplayName();

        /**
         * Get a full display name. Should be prefered to get a proper description
         * @return full display name
         */
        public String getFullDisplayName();

    }

}
