/*
 * Combines several state managers into one. saveState asks each manager, in list order, for its
 * state and collects the results into a CompositeState. applyState walks the stored states beside
 * the managers, so the i-th state goes to the i-th manager. Names come from a Serializable
 * provider stored in each CompositeState, while equality and hashing depend only on the ordered
 * list of child states.
 */
package com.oracle.tools.ide.projectless.utils.history;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.openide.util.Lookup;
import org.openide.util.lookup.ProxyLookup;

/**
 * Allows to manage state represented by multiple states.
 * Each state is saved and applied by its own manager, in the order of the managers.
 * 
 * @see ActionHistoryManager
 * 
 */
public final class CompositeStateManager implements StateManager<CompositeStateManager.CompositeState> {
  private final List<StateManager> managers;
  private final CompositeStateDisplayNameProvider displayName;

  public CompositeStateManager(CompositeStateDisplayNameProvider displayName, StateManager... managers) {
    // Arrays.asList gives a fixed-size list backed by the varargs array, while the collection
    // constructor copies its input.
    this.managers = Arrays.asList(managers);
    this.displayName = displayName;
  }

  public CompositeStateManager(CompositeStateDisplayNameProvider displayName, Collection<StateManager> managers) {
    this.managers = new ArrayList<>(managers);
    this.displayName = displayName;
  }

  @Override
  public CompositeState saveState() {
    // The manager list only sizes the state list; each state is then appended in manager order.
    CompositeState result = new CompositeState(managers, displayName);
    for (StateManager manager : managers) {
      result.addState(manager.saveState());
    }
    return result;
  }

  @Override
  public void applyState(CompositeState state) {
    // States are paired with managers by position. A state with more children than there are
    // managers makes next() throw NoSuchElementException; with fewer, the remaining managers are
    // not applied.
    Iterator<StateManager> mngrs = managers.listIterator();
    for (StateManager.State s : state.getStates()) {
      mngrs.next().applyState(s);
    }
  }
  
  /**
   * Provides short and full display names for a composite state.
   */
  public static interface CompositeStateDisplayNameProvider extends Serializable {
    public String getDisplayName(List<StateManager.State> states);
    
    public String getFullDisplayName(List<StateManager.State> states);
  }

  /**
   * Composite state representation.
   */
  public static final class CompositeState implements StateManager.State {
    private static final long serialVersionUID = 1L;
    private final List<StateManager.State> states;
    private final CompositeStateDisplayNameProvider displayName;

    public CompositeState(List<StateManager> managers, CompositeStateDisplayNameProvider displayName) {
      states = new ArrayList<>(managers.size());
      this.displayName = displayName;
    }

    public List<StateManager.State> getStates() {
      return states;
    }

    public void addState(StateManager.State state) {
      states.add(state);
    }

    @Override
    public boolean equals(Object obj) {
      if (obj instanceof CompositeState) {
        // Only the ordered child states count, so composites with equal children are treated as
        // the same history entry whatever their name provider.
        return states.equals(((CompositeState) obj).states);
      }
      return false;
    }

    @Override
    public int hashCode() {
      return states.hashCode();
    }

    @Override
    public String toString() {
      // Same text as getDisplayName, so history lists that print the object show the short name.
      return displayName.getDisplayName(states);
    }

    @Override
    public String getDisplayName() {
      return displayName.getDisplayName(states);
    }

    @Override
    public String getFullDisplayName() {
      return displayName.getFullDisplayName(states);
    }

    /**
     * Returns combined lookup with states that composes the top level state.
     * @return Combined lookup with states that composes the top level state
     */
    @Override
    public Lookup getLookup() {
      // A new ProxyLookup over the children's lookups, in child order, is built on each call, so a
      // query sees results from every child state.
      ArrayList<Lookup> lookups = new ArrayList<>(states.size());
      for (StateManager.State state : states) {
        lookups.add(state.getLookup());
      }
      return new ProxyLookup(lookups.toArray(new Lookup[0]));
    }
  }
}
