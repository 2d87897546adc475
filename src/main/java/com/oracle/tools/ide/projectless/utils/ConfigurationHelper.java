/*
 * Base Configuration that holds property-change listeners and a lazily built UI. Listeners are
 * kept in a PropertyChangeSupport whose event source is this object, and subclasses fire events
 * through getListeners(). getUI() creates one SimpleConfigurationUI on first use. That UI asks
 * createCategory() for its single category the first time getCategories() runs and caches the
 * answer. The lookup is always empty.
 */
package com.oracle.tools.ide.projectless.utils;

import com.oracle.tools.ide.projectless.api.Configuration;
import com.oracle.tools.ide.projectless.api.ui.CategoryUI;
import com.oracle.tools.ide.projectless.api.ui.ItemConfigurationUI;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.Collections;

import org.openide.util.Lookup;

public class ConfigurationHelper implements Configuration {
    
    private final PropertyChangeSupport listeners;
    private ItemConfigurationUI configurationUI;
    
    public ConfigurationHelper() {
        this.listeners = new PropertyChangeSupport(this);
        this.configurationUI = null;
    }
    
    @Override
    public void addChangeListener(PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(listener);
    }

    @Override
    public void removeChangeListener(PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(listener);
    }

    @Override
    public Lookup getLookup() {
        return Lookup.EMPTY;
    }
    
    protected PropertyChangeSupport getListeners() {
        return this.listeners;
    }
    
    /**
     * Later calls return the same UI instance.
     */
    protected ItemConfigurationUI getUI() {
        if (configurationUI == null) {
            configurationUI = new SimpleConfigurationUI();
        }
        return configurationUI;
    }
    
    /**
     * @return Returns a CategoryUI if this class supports the most simple ConfigurationUI.
     * If a total different approach is used try to extend the return of
     * {@link ConfigurationHelper#getUI() } in a different way.
     */
    protected CategoryUI createCategory() {
        // The default of null makes the simple UI report an empty category list.
        return null;
    }
    
    private final class SimpleConfigurationUI implements ItemConfigurationUI {

        private Collection<? extends CategoryUI> categories;
        
        private SimpleConfigurationUI() {
            this.categories = null;
        }
        
        @Override
        public Collection<? extends CategoryUI> getCategories() {
            // Computed once: whatever createCategory returns on the first call, including null,
            // stands for all later calls.
            if (categories == null) {
                CategoryUI category = ConfigurationHelper.this.createCategory();
                if (category != null) {
                    categories = Collections.singleton(category);
                } else {
                    categories = Collections.EMPTY_LIST;
                }
            }
            return categories;
        }
        
    }
}
