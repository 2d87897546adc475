/*
 * Base Executor that stores ExecutorActionListeners in an EventListenerList and keeps, for
 * subclasses, the target Lookup it was created with. Subclasses report actions through
 * notifyListeners, which passes the event name and parameters to each registered listener. Its own
 * lookup is always empty.
 */
package com.oracle.tools.ide.projectless.utils;

import com.oracle.tools.ide.projectless.api.Executor;

import javax.swing.event.EventListenerList;

import org.openide.util.Lookup;

public abstract class ExecutorHelper implements Executor {
    
    private final EventListenerList listeners;
    private Lookup targetLookup;

    public ExecutorHelper(Lookup targetLookup) {
        this.listeners = new EventListenerList();
        this.targetLookup = null;
        this.targetLookup = targetLookup;
    }
    
    @Override
    public void addChangeListener(ExecutorActionListener listener) {
        listeners.add(ExecutorActionListener.class, listener);
    }

    @Override
    public void removeChangeListener(ExecutorActionListener listener) {
        listeners.remove(ExecutorActionListener.class, listener);
    }

    @Override
    public Lookup getLookup() {
        return Lookup.EMPTY;
    }
    
    protected Lookup getTargetLookup() {
        return targetLookup;
    }
    
    protected void notifyListeners(String event, Object... parameters) {
        // getListeners returns a fresh array, so listeners added or removed during notification
        // take effect from the next event.
        for (ExecutorActionListener listener : listeners.getListeners(ExecutorActionListener.class)) {
            listener.action(event, parameters);
        }
    }
 
}
