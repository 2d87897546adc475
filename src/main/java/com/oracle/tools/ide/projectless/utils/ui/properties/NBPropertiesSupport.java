/*
 * Turns the Lookup-based calls of CustomEditorsProvider into typed abstract hooks. It takes the
 * PropertyEditorSupport and PropertyEnv out of the given lookup, passes them to the subclass's
 * getCustomEditor or getCustomInplaceEditor, and wraps the result in a singleton lookup. Each
 * wrapped lookup is built on the first call and returned on later calls, whatever lookup is passed
 * then. getProperties instead rebuilds one shared Properties object on every call.
 */
package com.oracle.tools.ide.projectless.utils.ui.properties;

import com.oracle.tools.ide.projectless.api.ui.CustomEditorsProvider;

import java.awt.Component;
import java.beans.PropertyEditorSupport;
import java.util.Properties;

import org.openide.explorer.propertysheet.InplaceEditor;
import org.openide.explorer.propertysheet.PropertyEnv;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

/**
 * Helper for properties that need NetBeans specific custom editors provided through Lookup.
 * The editor lookups are created once and cached; the properties are rebuilt on each request.
 *
 */
public abstract class NBPropertiesSupport implements CustomEditorsProvider {

    private final Properties properties = new Properties();
    private Lookup customEditorLookup = null;
    private Lookup inplaceEditorLookup = null;

    @Override
    public Lookup getCustomEditor(Lookup lookup) {
        if (customEditorLookup == null) {
            // Only the first call's lookup is read. If it holds no PropertyEditorSupport or
            // PropertyEnv, the hook receives null for that argument.
            customEditorLookup = Lookups.singleton(getCustomEditor(lookup.lookup(PropertyEditorSupport.class), lookup.lookup(PropertyEnv.class)));
        }
        return customEditorLookup;
    }
    
    public Lookup getCustomInplaceEditor(Lookup lookup) {
        if (inplaceEditorLookup == null) {
            // This lookup is cached the same way as the custom editor lookup, independently of it.
            inplaceEditorLookup = Lookups.singleton(getCustomInplaceEditor(lookup.lookup(PropertyEditorSupport.class), lookup.lookup(PropertyEnv.class)));
        }
        return inplaceEditorLookup;
    }

    @Override
    public Properties getProperties() {
        // Clearing first drops keys that addProperties no longer sets. The same object is returned
        // every time, so a later call also changes what an earlier caller holds.
        properties.clear();
        addProperties(properties);
        return properties;
    }
    
    protected abstract void addProperties(Properties props);
    
    public abstract Component getCustomEditor(PropertyEditorSupport pes, PropertyEnv env);
    
    public abstract InplaceEditor getCustomInplaceEditor(PropertyEditorSupport pes, PropertyEnv env);
}
