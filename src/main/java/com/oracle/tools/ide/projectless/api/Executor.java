/*
 * Lookup-backed executor that offers extra Swing actions and reports named events with variable
 * arguments to its ExecutorActionListeners; RunExecutor adds execute, cancel and the before-run
 * and after-run event names.
 */
package com.oracle.tools.ide.projectless.api;

import java.util.Collection;
import java.util.EventListener;

import javax.swing.Action;

import org.openide.util.Lookup;

public interface Executor extends Lookup.Provider {
    void addChangeListener(ExecutorActionListener listener);

    void removeChangeListener(ExecutorActionListener listener);

    // we need obtain some custom actions
    Collection<Action> getActions();

    public interface ExecutorActionListener extends EventListener {
        void action(String eventName, Object... args);
    }
}
