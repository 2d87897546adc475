package com.oracle.tools.ide.projectless.utils.ui.properties;

import com.oracle.tools.ide.projectless.api.ui.AppendAbilityProvider;
import com.oracle.tools.ide.projectless.api.ui.ConvertAbilityProvider;
import com.oracle.tools.ide.projectless.api.ui.DomainValuesProvider;
import com.oracle.tools.ide.projectless.utils.ui.DisplayableAdapter;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * Convenience property for a combobox with an option for custom edit (which will add to the combobox
 * values if the user adds something meaningful). Override getValueString and setValueString to access
 * getValue() and setValue.
 *
 */
public abstract class ComboEditPropertyUI extends PropertyUIHelper<DisplayableAdapter<String>> {

    /**
     * The combo values, shared by reinitCache, getCachedValues and the lookup providers; it stays
     * null until one of them first needs it.
     */
    private Stack<DisplayableAdapter<String>> cache = null;
    private Lookup lookup = null;
    
    public ComboEditPropertyUI(int position, String name, String description, String group) {
        super(position, name, description, group);
    }
    
    public ComboEditPropertyUI(int position, String name, String description) {
        super(position, name, description);
    }

    abstract protected String getValueString();

    @Override
    public DisplayableAdapter<String> getValue() {
        // A new adapter is built on every call, so the caller gets a wrapper around the current
        // string rather than a stored object.
        return new DisplayableAdapter<String>(getValueString());
    }

    abstract protected void setValueString(String str);
    
    @Override
    protected void setValue(DisplayableAdapter<String> value) {
        // The value passed in must not be null, because it is unwrapped here before being handed
        // to the subclass.
        setValueString(value.getObject());
    }

    @Override
    public Class getValueType() {
        return DisplayableAdapter.class;
    }

    /**
     * Sets the initial values that should occure within the combo box
     * initial values are always persistent unless changed by other means
     * @param values values to add to the cache
     */
    public void reinitCache(List<String> values) {
        //init cache if not initialized
        if (cache == null) {
            // Initial values are added to whatever the cache already holds, including anything the
            // user appended earlier.
            cache = new Stack<DisplayableAdapter<String>>();
        }
        DisplayableAdapter<String> da;
        //loop through values
        for (String value : values) {
            da = new DisplayableAdapter<String>(value);
            //add only if not contained
            if (!cache.contains(da)) {
                cache.add(da);
            }
        }
    }
    
    /**
     * get cached values that occure within the combo box
     * @return cache values
     */
    public List<String> getCachedValues() {
        // A new list is built on each call, so changes the caller makes to it never reach the
        // cache.
        List<String> result = new LinkedList<String>();
        //result is empty list if no cache - otherwise get cache objects
        if (cache != null) {
            for (DisplayableAdapter<String> cacheItem : cache) {
                result.add(cacheItem.getObject());
            }
        }
        return result;
    }
    
    @Override
    public Lookup getLookup() {
        if(lookup == null) {
            // Built once and reused, so every provider reads and writes the same cache field.
            lookup = new ProxyLookup(super.getLookup(), Lookups.fixed(new ConvertAbilityProvider<DisplayableAdapter<String>>() {
                @Override
                public DisplayableAdapter<String> fromString(String str) {
                    return new DisplayableAdapter<String>(str);
                }
                
                @Override
                public String toString(DisplayableAdapter<String> obj) {
                    return obj.getObject();
                }
            }, new DomainValuesProvider<DisplayableAdapter<String>>() {
                
                @Override
                public Collection<DisplayableAdapter<String>> availableValues() {
                    // The cache is created lazily with the current value as its only entry, so the
                    // combo is never empty when the user opens it.
                    if (cache == null) {
                        cache = new Stack<DisplayableAdapter<String>>();
                        cache.add(new DisplayableAdapter<String>(getValueString()));
                    }
                    // Returns the live stack rather than a copy, so values appended later show up
                    // in the combo without calling this again.
                    return cache;
                }
            }, new AppendAbilityProvider<DisplayableAdapter<String>>() {
                @Override
                public boolean appendValue(DisplayableAdapter<String> value) {
                    // If the cache has not been created yet, it is seeded with the current value
                    // and the given value is dropped, and the call returns false.
                    if (cache == null) {
                        cache = new Stack<DisplayableAdapter<String>>();
                        cache.add(new DisplayableAdapter<String>(getValueString()));
                        return false;
                    } else {
                        if (!cache.contains(value)) {
                            // Only a value not already present is pushed, so the combo holds no
                            // duplicates; true means the value was added.
                            cache.push(value);
                        } else {
                            return false;
                        }
                    }
                    return true;
                }
            }));
        }
        return lookup;
    }
}
