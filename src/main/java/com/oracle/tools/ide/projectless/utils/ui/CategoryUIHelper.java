/*
 * Gives a category UI its defaults: no custom editor support, no parent, and a description equal
 * to the display name, while subclasses supply the properties.
 */
package com.oracle.tools.ide.projectless.utils.ui;

import com.oracle.tools.ide.projectless.api.ui.CategoryUI;
import com.oracle.tools.ide.projectless.api.ui.PropertyUI;

import java.util.Collection;

/**
 * Helper for {@link CategoryUI} providing the way to conveniently define the default
 * way to create properties.
 */
public abstract class CategoryUIHelper implements CategoryUI{

    private Collection<? extends PropertyUI> properties = null;

    @Override
    public CustomEditorSupport getCustomEditorSupport() {
        return null;
    }

    @Override
    public Collection<? extends PropertyUI> getProperties() {
        // Builds the property list once and caches it; if createProperties returns null, the next
        // call builds it again.
        if (properties == null) {
            properties = createProperties();
        }
        return properties;
    }

    protected abstract Collection< ? extends PropertyUI> createProperties() ;

    @Override
    public String getDescription() {
        return getDisplayName();
    }

    @Override
    public String getParent() {
        return null;
    }

}
