package com.oracle.tools.ide.projectless.utils.history;

import java.util.Collection;

import javax.swing.Action;

/**
 * Get history of the passed action.
 * @see ActionHistoryManager
 * 
 */
public interface ActionHistoryProvider {
  
  /**
   * Returns collection of previously run actions based on the passed action.
   * 
   * @param action action on which we want to base the history set on
   * @param context additional context
   * @return collection of history actions
   */
  public Collection<Action> getHistory(Action action, Object... context);
}
