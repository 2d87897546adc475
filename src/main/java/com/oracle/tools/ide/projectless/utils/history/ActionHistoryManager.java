/*
 * Keeps a bounded, newest-first set of history entries, each holding a state captured from a
 * StateManager plus a context object. Running an entry applies its state, calls the RunAction with
 * the context, then renumbers the entry so it moves to the front. saveHistory captures the current
 * state, skips entries whose state equals an existing one, trims the oldest entries beyond
 * maxSize, and notifies listeners outside the lock. save and load write and read the counter and
 * entries in a "<prefix>.history" file; load replaces the in-memory set. A private lock guards the
 * set, including the renumbering done by entries.
 */
package com.oracle.tools.ide.projectless.utils.history;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.StreamCorruptedException;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.NavigableSet;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;

/**
 * Manager for storing action history.
 * <p>
 * The constructor requires a state manager and the action to apply when the state is restored.
 * It is not neccessary to save and restore the state of the action by its own.
 * It is always restored when action is run.
 */
public final class ActionHistoryManager {
  public static final int DEFAULT_MAX_SIZE = 10;
  
  /**
   * Shared by all managers, so numbers from different managers interleave; a load only raises it.
   */
  private static AtomicInteger counter = new AtomicInteger(0);
  
  /**
   * Joined with savePrefix, so the prefix "run" stores the history in "run.history" inside the
   * location directory.
   */
  private final String HISTORY_STORAGE_FILE_BASE_NAME =  ".history";
  
  private final StateManager stateManager;
  /**
   * Ordered by HistoryAction.compareTo, which puts the highest number first, so pollLast always
   * removes the oldest entry.
   */
  private final NavigableSet<Action> history = new TreeSet<Action>();
  private final RunAction action;
  /**
   * With maxSize 3, a fourth distinct save drops the entry with the lowest number.
   */
  private final int maxSize;
  /**
   * The copy-on-write list lets notification iterate a snapshot without the lock, even while
   * listeners are added or removed.
   */
  private final List<ActionHistoryListener> listeners = new CopyOnWriteArrayList<ActionHistoryListener>();
  
  /**
   * Also taken by HistoryAction.actionPerformed, so renumbering an entry cannot interleave with
   * saving, loading or trimming.
   */
  private final Object lock = new Object();

  ActionHistoryManager(StateManager stateManager,  RunAction action) {
    this(stateManager, action, DEFAULT_MAX_SIZE);
  }
  
  ActionHistoryManager(StateManager stateManager,  RunAction action, int maxSize) {
    this.stateManager = stateManager;
    this.action = action;
    this.maxSize = maxSize;
  }
  
  public void saveHistory() {
    saveHistory(null);
  }
  
  public void saveHistory(Object context) {
    synchronized (lock) {
      StateManager.State state = stateManager.saveState();
      // The incremented number puts this entry at the head of the set, unless an equal state is
      // already present. The tree orders by number, so its own search may miss the equal entry.
      HistoryAction entry = new HistoryAction(counter.incrementAndGet(), state, context);
      if (!new ArrayList<Action>(history).contains(entry)) {
        history.add(entry);
      }
      // Trimming runs after every save, so a lowered count is enforced on the next capture.
      while (history.size() > maxSize) {
        history.pollLast();
      }
    }
    // Listeners are told even when the captured state duplicated an existing entry and nothing was
    // added.
    notifyAddListeners();
  }
  
  public void save(URI location, String savePrefix) {
    synchronized (lock) {
      // The layout is the counter, the entry count, then number, state and context for each entry;
      // load reads the same fields in the same order.
      File file = new File(location.getPath(), savePrefix + HISTORY_STORAGE_FILE_BASE_NAME);
      ObjectOutputStream oos = null;
      try {
        oos = new ObjectOutputStream(new FileOutputStream(file));
        oos.writeInt(counter.get());
        oos.writeInt(history.size());
        
        // The descending view writes entries oldest first. Load re-inserts them by their saved
        // numbers, so the written order does not decide their order in the set.
        for (Action a : history.descendingSet()) {
          HistoryAction ha = (HistoryAction) a;
          oos.writeInt(ha.number);
          // State and context go through writeObject, so a non-serializable one throws
          // NotSerializableException, an IOException that is only logged here.
          oos.writeObject(ha.state);
          oos.writeObject(ha.context);
        }
      } catch (IOException ex) {
        Exceptions.printStackTrace(ex);
      } finally {
        if (oos != null) { 
          try { 
            oos.close(); 
          } catch (IOException ex) { 
            Exceptions.printStackTrace(ex); 
          } 
        } 
      }
    }
  }

  public void load(URI location, String savePrefix) {
    File file = new File(location.getPath(), savePrefix + HISTORY_STORAGE_FILE_BASE_NAME);
    // A missing or unreadable file leaves the current history untouched and notifies no one.
    if (file.canRead()) {
      boolean notify = false;
      synchronized (lock) {
        ObjectInputStream ois = null;
        FileInputStream fis = null;
        // The set is cleared before reading, so a read that fails partway keeps only the entries
        // already read, and listeners are not notified.
        history.clear();
        try {
          ois = new SystemObjectInputStream(fis = new FileInputStream(file));
          // Raises the shared counter to the saved one, so other managers' newer entries stay
          // newer.
          counter.accumulateAndGet(ois.readInt(), Math::max);
          
          int size = ois.readInt();
          for (int i = 0; i < size; i++) {
            int number = ois.readInt();
            StateManager.State state = (StateManager.State) ois.readObject();
            Object context = ois.readObject();
            // Loaded entries keep their saved numbers, so a later saveHistory still gets a higher
            // number through the raised counter.
            history.add(new HistoryAction(number, state, context));
          }
          notify = true;
        } catch (IOException ex) {
          Exceptions.printStackTrace(ex);
        } catch (ClassNotFoundException ex) {
          Exceptions.printStackTrace(ex);
        } finally {
          if (ois != null) { 
            try { 
              ois.close(); 
            } catch (IOException ex) { 
              Exceptions.printStackTrace(ex); 
            } 
          } else if (fis != null) {
            try {
              fis.close();
            } catch (IOException ex) {
              Exceptions.printStackTrace(ex);
            }
          }
        }
      }
      if (notify) {
        notifyAddListeners();
      }
    }
  }

  public void forget(URI location, String savePrefix) {
    synchronized (lock) {
      // The result of delete is ignored, and the in-memory history is left as it is.
      new File(location.getPath(), savePrefix + HISTORY_STORAGE_FILE_BASE_NAME).delete();
    }
  }
  
  public boolean isEmpty() {
    synchronized (lock) {
      return history.isEmpty();
    }
  }
  
  public SortedSet<Action> getHistory() {
    synchronized (lock) {
      // A read-only view of the live set, so later saves, loads and renumbering show through it.
      return Collections.unmodifiableSortedSet(history);
    }
  }
  
  /**
   * Fresh wrappers are built on each call; their order and equality delegate to the wrapped
   * entries.
   */
  public SortedSet<Action> getContextIndependentHistory() {
    SortedSet<Action> result = new TreeSet<Action>();
    synchronized (lock) {
      for (Action a : history) {
        result.add(new ContextIndependentHistoryAction((HistoryAction) a));
      }
    }
    return result;
  }
  
  public SortedSet<Action> getContextIndependentHistory(String substring) {
    SortedSet<Action> result = new TreeSet<Action>();
    synchronized (lock) {
      for (Action a : history) {
        // Matching is case-sensitive on the short display name, not the full one; an empty
        // substring matches every entry.
        if (((String) a.getValue(Action.NAME)).indexOf(substring) != -1) {
          result.add(new ContextIndependentHistoryAction((HistoryAction) a));
        }
      }
    }
    return result;
  }
  
  public SortedSet<Action> getHistory(String substring) {
    SortedSet<Action> result = new TreeSet<Action>();
    synchronized (lock) {
      for (Action a : history) {
        if (((String) a.getValue(Action.NAME)).indexOf(substring) != -1) {
          result.add(a);
        }
      }
    }
    return result;
  }
  
  public void clearHistory() {
    synchronized (lock) {
      history.clear();
    }
    // Listeners are notified even if the history was already empty.
    notifyClearListeners();
  }
  
  public void addActionHistoryListener(ActionHistoryListener listener) {
    listeners.add(listener);
  }
  
  public void removeActionHistoryListener(ActionHistoryListener listener) {
    listeners.remove(listener);
  }
  
  private void notifyAddListeners() {
    for (ActionHistoryListener listener : listeners) {
      listener.historyAdded(this);
    }
  }
  
  private void notifyClearListeners() {
    for (ActionHistoryListener listener : listeners) {
      listener.historyCleared(this);
    }
  }
  
  public interface ActionHistoryListener {
    public void historyAdded(ActionHistoryManager manager);
    public void historyCleared(ActionHistoryManager manager);
  }
  
  public interface RunAction {
    public void run(Object context);
  }
  
  /**
   * History action.
   * Holds the state needed to restore the IDE state and the context passed to the underlying action.
   * Running it applies the state and then runs the underlying action.
   */
  private final class HistoryAction extends AbstractAction implements Comparable<HistoryAction> {
    /**
     * Not final because running the entry assigns it a new number.
     */
    private int number;
    private final StateManager.State state;
    private final Object context;
    
    public HistoryAction(int number, StateManager.State state, Object context) {
      this.number = number;
      this.state = state;
      this.context = context;
    }
    
    @Override
    public Object getValue(String key) {
      // Only NAME is answered; every other key gives null.
      if (key.equals(Action.NAME)) {
        return state.getDisplayName();
      }
      return null;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      // The state is applied first so the action runs against the restored IDE state.
      stateManager.applyState(state);
      action.run(context);
      // re-insert with a fresh number so the action moves to the top of the history
      synchronized (lock) {
        // The entry's position in the tree depends on its number, so it has to be removed before
        // renumbering; otherwise the set would still hold it at the old position.
        history.remove(this);
        number = counter.incrementAndGet();
        history.add(this);
      }
    }

    @Override
    public int compareTo(HistoryAction o) {
      // Equal states compare as 0 whatever their numbers, matching equals. Otherwise, numbers 5
      // and 3 give 3 - 5 = -2, so entry 5 sorts first.
      if (state.equals(o.state)) {
        return 0;
      }
      // newest first
      return o.number - number; 
    }

    @Override
    public boolean equals(Object obj) {
      if (obj instanceof HistoryAction) {
        return ((HistoryAction) obj).state.equals(state);
      }
      return false;
    }

    @Override
    public int hashCode() {
      return state.hashCode();
    }
  }
  
  private static class SystemObjectInputStream extends ObjectInputStream  {
    public SystemObjectInputStream(InputStream stream) throws IOException, StreamCorruptedException {
      super(stream);
    }

    @Override
    protected Class resolveClass(ObjectStreamClass streamClass) throws IOException, ClassNotFoundException {
        // Classes are resolved through the ClassLoader registered in the default lookup, so state
        // classes from other modules can be read. With none registered the loader is null, and
        // Class.forName then uses the bootstrap loader.
        ClassLoader syscl = Lookup.getDefault().lookup(ClassLoader.class);
        
        return Class.forName(streamClass.getName(), true, syscl);
    }

  }
  
  /**
   * Shows an entry under its full display name and exposes the state's lookup; ordering, equality
   * and running all go to the wrapped entry.
   */
  final class ContextIndependentHistoryAction extends AbstractAction implements Comparable<ContextIndependentHistoryAction> {
    private final HistoryAction action;

    public ContextIndependentHistoryAction(HistoryAction action) {
      this.action = action;
    }
    
    @Override
    public Object getValue(String key) {
      if (key.equals(Action.NAME)) {
        return action.state.getFullDisplayName();
      }
      return null;
    }
    
    public Lookup getStateLookup() {
      return action.state.getLookup();
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
      // Running the wrapper renumbers the underlying entry in the manager, just as running the
      // entry itself would.
      action.actionPerformed(e);
    }

    @Override
    public int compareTo(ContextIndependentHistoryAction o) {
      return action.compareTo(o.action);
    }

    @Override
    public boolean equals(Object obj) {
      if (obj instanceof ContextIndependentHistoryAction) {
        return ((ContextIndependentHistoryAction) obj).action.equals(action);
      }
      return false;
    }

    @Override
    public int hashCode() {
      return action.hashCode();
    }
  }
}
