/*
 * Stores a string-valued property whose editor is a file chooser panel. Its lookup merges the
 * lookup inherited from PropertyUIHelper with two providers: a converter that passes text through
 * unchanged and a NetBeans editor support that builds a FileChooserPanel from this property, the
 * directories-only flag, getExecutionEnvironment and the display name. Subclasses must supply the
 * execution environment and read access to the value. The merged lookup is built on the first
 * getLookup call and reused after that.
 */
package com.oracle.tools.ide.projectless.utils.ui.properties;

import com.oracle.tools.ide.projectless.api.ui.ConvertAbilityProvider;
import com.oracle.tools.ide.projectless.impl.ui.FileChooserPanel;

import java.awt.Component;
import java.beans.PropertyEditorSupport;
import java.util.Properties;

import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.openide.explorer.propertysheet.InplaceEditor;
import org.openide.explorer.propertysheet.PropertyEnv;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.openide.util.lookup.ProxyLookup;

/**
 * String property whose custom editor is a file chooser panel,
 * optionally restricted to directories.
 *
 */
public abstract class FileChoosePropertyUI extends PropertyUIHelper<String> {

    private Lookup lookup = null;
    /**
     * Fixed by the constructor and read each time a custom editor panel is built.
     */
    private boolean directoriesOnly = false;
    
    public FileChoosePropertyUI(int position, String name, String description, String group, boolean directoriesOnly) {
        super(position, name, description, group);
        this.directoriesOnly = directoriesOnly;
    }

    public FileChoosePropertyUI(int position, String name, String description, boolean directoriesOnly) {
        super(position, name, description);
        this.directoriesOnly = directoriesOnly;
    }

    @Override
    public Class getValueType() {
        return String.class;
    }
    
    /**
     * Get execution environment that should be used for the property.
     * @return environment passed to the file chooser panel
     */
    public abstract ExecutionEnvironment getExecutionEnvironment();

    @Override
    public Lookup getLookup() {
        // ProxyLookup lets a caller find both the inherited EditableHelper and the converter and
        // editor support added here.
        if (lookup == null) {
            lookup = new ProxyLookup(super.getLookup(), Lookups.fixed(new ConvertAbilityProvider<String>() {
                @Override
                public String fromString(String str) {
                    return str;
                }

                @Override
                public String toString(String obj) {
                    return obj;
                }
            }, new NBPropertiesSupport() {
                @Override
                public Component getCustomEditor(PropertyEditorSupport support, PropertyEnv env) {
                    // A new panel is built on each direct call. When the panel is reached through
                    // NBPropertiesSupport.getCustomEditor(Lookup), only the first panel is kept,
                    // so the environment and display name are read only once.
                    return new FileChooserPanel(FileChoosePropertyUI.this, directoriesOnly, getExecutionEnvironment(), getDisplayName());
                }

                @Override
                public InplaceEditor getCustomInplaceEditor(PropertyEditorSupport pes, PropertyEnv env) {
                    //not custom - used default
                    return null;
                }

                @Override
                protected void addProperties(Properties props) {
                    // These NetBeans property sheet hints turn off text editing and
                    // autocompletion, so the chooser panel is the only editor offered.
                    props.put("canEditAsText", false);
                    props.put("canAutocomplete", false);
                }
            }));
        }
        return lookup;
    }
}
