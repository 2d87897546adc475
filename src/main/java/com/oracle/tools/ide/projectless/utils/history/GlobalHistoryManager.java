package com.oracle.tools.ide.projectless.utils.history;

import com.oracle.tools.ide.projectless.utils.history.ActionHistoryManager.ActionHistoryListener;
import com.oracle.tools.ide.projectless.utils.history.ActionHistoryManager.ContextIndependentHistoryAction;
import com.oracle.tools.ide.projectless.utils.history.ActionHistoryManager.RunAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.Action;

import org.openide.util.WeakSet;

/**
 * Global history manager. Manages a set of {@link ActionHistoryManager}.
 */
public final class GlobalHistoryManager {

    private static final String DEFAULT_CATEGORY = "general"; //NOI18N
    /**
     * Weak set, so managers nobody else references can be garbage collected and then drop out of
     * the global history without any explicit unregister.
     */
    private static final Set<ActionHistoryManager> managers = new WeakSet<ActionHistoryManager>();
    /**
     * Each category maps to its own weak set. Category keys are never removed, so a category stays
     * listed even after all its managers are collected.
     */
    private static final Map<String, Set<ActionHistoryManager>> managersPerCategory = new HashMap<String, Set<ActionHistoryManager>>();
    /**
     * Copy-on-write, so listeners can be added or removed while an event is being dispatched, and
     * without holding the class lock.
     */
    private static final List<ActionHistoryListener> listeners = new CopyOnWriteArrayList<ActionHistoryListener>();

    /**
     * One shared relay is attached to every registered manager. It forwards that manager's events
     * to the global listeners.
     */
    private static final Listener listener = new Listener();

    private GlobalHistoryManager(){}

    /**
     * Create a history manager with default category and max history size
     * @param stateManager state manager to use
     * @param action action to run
     * @return a newly created history manager
     */
    public static ActionHistoryManager createActionHistoryManager(StateManager stateManager, RunAction action) {
        return createActionHistoryManager(stateManager, action, DEFAULT_CATEGORY);
    }

    /**
     * Create a history manager with a custom size and a default category
     * @param stateManager stateManager to use
     * @param action action to run
     * @param maxSize max number of history entries
     * @return a newly created history manager
     */
    public static ActionHistoryManager createActionHistoryManager(StateManager stateManager, RunAction action, int maxSize) {
        return createActionHistoryManager(stateManager, action, maxSize, DEFAULT_CATEGORY);
    }

    /**
     * Create a history manager with a default size and a custom category
     * @param stateManager state manager to use
     * @param action action to run
     * @param category category to groupe with
     * @return a newly created history manager
     */
    public static ActionHistoryManager createActionHistoryManager(StateManager stateManager, RunAction action, String category) {
        return registerActionHistoryManager(new ActionHistoryManager(stateManager, action), category);
    }

    /**
     * Create a history manager with a custsom history size and a custom category
     * @param stateManager state manager to use
     * @param action action to run
     * @param maxSize max number of history entries
     * @param category category to group with
     * @return a newly created history manager
     */
    public static ActionHistoryManager createActionHistoryManager(StateManager stateManager, RunAction action, int maxSize, String category) {
        return registerActionHistoryManager(new ActionHistoryManager(stateManager, action, maxSize), category);
    }

    /**
     * Synchronized because the plain HashMap and the weak sets are not thread-safe. All readers
     * also lock on the class. Registering the same manager twice in one category adds it to the
     * set only once. The listener is still added again each time.
     */
    private static synchronized ActionHistoryManager registerActionHistoryManager(ActionHistoryManager ahm, String category) {
        ahm.addActionHistoryListener(listener);
        managers.add(ahm);
        if (! managersPerCategory.containsKey(category)) {
            managersPerCategory.put(category, new WeakSet<ActionHistoryManager>());
        }
        managersPerCategory.get(category).add(ahm);
        return ahm;
    }

    /**
     * Tells if history is empty
     * @return true if the global history is empty
     */
    public static synchronized boolean isEmpty() {
        // Null check because a weak set can give up entries while the loop is running, if their
        // managers have been collected.
        for (ActionHistoryManager ahm : managers) {
            if (ahm != null && !ahm.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Retrieve the context independent history
     * @param <T> type of object to get in history
     * @param clazz type of object to get in history
     * @return the full history
     */
    public static synchronized <T> List<? extends T> getHistoryObject(Class<T> clazz) {
        // A history action whose state lookup has no instance of clazz adds a null entry, so the
        // list can contain nulls. Non context-independent actions are skipped.
        List<T> result = new ArrayList<T>();
        for(Action action : getHistory()) {
            if (action instanceof ContextIndependentHistoryAction) {
                result.add(((ContextIndependentHistoryAction) action).getStateLookup().lookup(clazz));
            }
        }
        return result;
    }

    /**
     * Retrieve the context independent history
     * @return the full history
     */
    public static synchronized SortedSet<Action> getHistory() {
        // The TreeSet sorts by the actions' natural ordering, which the actions must provide.
        // Actions that compare equal across managers are kept only once.
        SortedSet<Action> result = new TreeSet<Action>();
        for (ActionHistoryManager ahm : managers) {
            if (ahm != null) {
                result.addAll(ahm.getContextIndependentHistory());
            }
        }
        return result;
    }

    /**
     * Retrieve the context independent history for a category
     * @param category category to retrieve the history from
     * @param <T> type of object to get in history
     * @param clazz type of object to get in history
     * @return the full history
     */
    public static synchronized <T> List<? extends T> getHistoryObject(String category, Class<T> clazz) {
        // Same rules as the uncategorised variant: null entries come from failed lookups, and an
        // unknown category gives an empty list.
        List<T> result = new ArrayList<T>();
        for(Action action : getHistory(category)) {
            if (action instanceof ContextIndependentHistoryAction) {
                result.add(((ContextIndependentHistoryAction) action).getStateLookup().lookup(clazz));
            }
        }
        return result;
    }

    /**
     * Retrieve the context independent history for a category
     * @param category category to retrieve the history from
     * @return the full history
     */
    public static synchronized SortedSet<Action> getHistory(String category) {
        SortedSet<Action> result = new TreeSet<Action>();
        // An unknown category gives an empty set, not null.
        if (managersPerCategory.containsKey(category)) {
            for (ActionHistoryManager ahm : managersPerCategory.get(category)) {
                if (ahm != null) {
                    result.addAll(ahm.getContextIndependentHistory());
                }
            }
        }
        return result;
    }

    /**
     * Retrieve the context independent filtered history for a category
     * @param category category to retrieve the history from
     * @param substring string in the action name
     * @return the full history
     */
    public static synchronized SortedSet<Action> getHistory(String category, String substring) {
        SortedSet<Action> result = new TreeSet<Action>();
        // Filtering by substring is left to each manager. The results are merged and deduplicated
        // by the sorted set.
        if (managersPerCategory.containsKey(category)) {
            for (ActionHistoryManager ahm : managersPerCategory.get(category)) {
                if(ahm != null) {
                    result.addAll(ahm.getContextIndependentHistory(substring));
                }
            }
        }
        return result;
    }

    /**
     * Add an {@link ActionHistoryListener}
     * @param listener listener to add
     */
    public static void addActionHistoryListener(ActionHistoryListener listener) {
        listeners.add(listener);
    }

    /**
     * Remove an {@link ActionHistoryListener}
     * @param listener listener to remove
     */
    public static void removeActionHistoryListener(ActionHistoryListener listener) {
        listeners.remove(listener);
    }

    /**
     * Runs on the thread of whichever manager fired the event, without the class lock. A listener
     * that throws stops delivery to the listeners after it.
     */
    private static final class Listener implements ActionHistoryListener {

        @Override
        public void historyAdded(ActionHistoryManager ahm) {
            for (ActionHistoryListener listener : listeners) {
                listener.historyAdded(ahm);
            }
        }

        @Override
        public void historyCleared(ActionHistoryManager ahm) {
            for (ActionHistoryListener listener : listeners) {
                listener.historyCleared(ahm);
            }
        }
    }

}
