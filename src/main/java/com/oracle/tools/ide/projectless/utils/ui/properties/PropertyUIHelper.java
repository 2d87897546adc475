/*
 * Holds the fixed position, name, description and group that a PropertyUI reports, and reports
 * itself as always enabled. Subclasses supply setValue and getValue. Its lookup holds one
 * EditableHelper, built on the first request, that forwards edits to setValue and reads to
 * getValue. FileChoosePropertyUI and ComboEditPropertyUI add to this lookup by wrapping
 * super.getLookup(), while PairListPropertyUI replaces it entirely.
 */
package com.oracle.tools.ide.projectless.utils.ui.properties;

import com.oracle.tools.ide.projectless.api.ui.PropertyUI;
import com.oracle.tools.ide.projectless.utils.ui.EditableHelper;

import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

/**
 * Base PropertyUI implementation holding position, name, description and group,
 * whose lookup provides an EditableHelper that delegates to setValue and getValue.
 *
 */
public abstract class PropertyUIHelper<T> implements PropertyUI<T> {

    /**
     * These defaults are overwritten by every constructor, except for group, which stays null
     * under the three-argument constructor.
     */
    private int position = -1;
    private String name = "";
    private String description = "";
    private String group = null;

    private Lookup lookup = null;
    
    public PropertyUIHelper(int position, String name, String description) {
        this.position = position;
        this.name = name;
        this.description = description;
    }
    
    
    public PropertyUIHelper(int position, String name, String description, String category) {
        this(position, name, description);
        this.group = category;
    }
    
    @Override
    public String getGroup() {
        return group;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getDisplayName() {
        return name;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    abstract protected void setValue(T value);

    @Override
    public Lookup getLookup() {
        if (lookup == null) {
            // Built only once, so every caller of getLookup receives the same helper instance.
            lookup = Lookups.singleton(new EditableHelper<T>() {
                @Override
                protected void setValue(T value) {
                    PropertyUIHelper.this.setValue(value);
                }

                @Override
                protected T getValue() {
                    return PropertyUIHelper.this.getValue();
                }
                
            });
        }
        return lookup;
    }
}
