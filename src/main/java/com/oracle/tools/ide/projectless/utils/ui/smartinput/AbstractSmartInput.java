/*
 * Base Swing panel for an input that groups selectable actions into categories and returns the
 * chosen action from getInput. Each category maps the actions that match a typed prefix to a
 * Double value. Subclasses reach the registered categories through getCategories, and can read an
 * optional default-action provider and the showCategoryNames flag.
 */
package com.oracle.tools.ide.projectless.utils.ui.smartinput;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;

/**
 * A smart input returning a selected action
 *
 */
@SuppressWarnings("serial")
public abstract class AbstractSmartInput extends JPanel {

    public static interface SelectionAction {

        public Collection<String> getTexts();

        public void execute(Object... args);
    }

    public static interface Category<T extends SelectionAction> {

        public String getName();

        public Map<T, Double> getActions(final String prefix);
    }

    public static interface DefaultActionProvider {

        SelectionAction getDefaultAction(String currentPrefix);
    }

    private DefaultActionProvider defaultActionProvider = null;
    /**
     * The copy-on-write list lets other threads register or remove categories while this list is
     * being iterated. Duplicates are kept.
     */
    private final List<Category> categories = new CopyOnWriteArrayList<Category>();
    private boolean showCategoryNames = false;

    public void setDefaultActionProvider(DefaultActionProvider defaultAction) {
        this.defaultActionProvider = defaultAction;
    }

    public DefaultActionProvider getDefaultActionProvider() {
        return defaultActionProvider;
    }

    public boolean showCategoryNames() {
        return showCategoryNames;
    }

    public void setShowCategoryNames(boolean showCategoryNames) {
        this.showCategoryNames = showCategoryNames;
    }

    public void registerCategory(Category category) {
        // Null is dropped, so code that iterates never sees a null category.
        if (category != null) {
            categories.add(category);
        }
    }

    public void removeCategory(Category category) {
        // Removes only the first equal entry, so a category registered twice stays once.
        categories.remove(category);
    }

    /**
     * Returns the live list, not a copy, and its iterators see a snapshot.
     */
    protected List<Category> getCategories() {
        return categories;
    }

    public abstract SelectionAction getInput();
}
