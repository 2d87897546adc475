/*
 * Edits a string-to-string map property. The map can be shown as text such as "A=1 B=2" or edited
 * in an EnvPanel. Subclasses keep the stored map behind getValueMap and setValueMap, while
 * getValue hands out one cached working copy that the converter, the panel and the EditableHelper
 * all read and change in place. setValue stores a fresh copy through the subclass and then reloads
 * the working copy from it. A rollback also reloads the working copy from getValueMap, which
 * discards edits made to it. The converter, editor support and edit helper are built together on
 * the first getLookup call.
 */
package com.oracle.tools.ide.projectless.utils.ui.properties;

import com.oracle.tools.ide.projectless.api.ui.ConvertAbilityProvider;
import com.oracle.tools.ide.projectless.impl.ui.EnvPanel;
import com.oracle.tools.ide.projectless.utils.ui.EditableHelper;

import java.awt.Component;
import java.beans.PropertyEditorSupport;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.openide.explorer.propertysheet.InplaceEditor;
import org.openide.explorer.propertysheet.PropertyEnv;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

/**
 * Convenience class for pair list (String -> String) illustraged by EnvPanel.
 *
 */
public abstract class PairListPropertyUI extends PropertyUIHelper<Map<String, String>> {

    /**
     * Made from getValueMap on first use by getValue, after construction, so a subclass
     * implementation may depend on its own instance state.
     */
    private Map<String, String> copy = null;
    /**
     * Built on the first custom editor request and reused after that. While it is null, temporary
     * value changes skip refreshing the panel.
     */
    private EnvPanel currentPanel = null;
    private Lookup lookup = null;
    private String title = "";    

    /**
     * fromString passes both separators to String.split, which reads them as regular expressions,
     * while toString inserts them as plain text.
     */
    private String pairSeparator = "=";
    private String pairsSeparator = " ";

    public PairListPropertyUI(int position, String name, String description, String category, String panelTitle) {
        super(position, name, description, category);
        title = panelTitle;
    }

    public PairListPropertyUI(int position, String name, String description, String panelTitle) {
        super(position, name, description);
        title = panelTitle;
    }

    /**
     * Sets separator between key and value of the PAIR variable.
     * like:  key < pair_separator > value < pairs_separator > ...
     * default is "="
     * @param pairSeparator separator between key and value
     */
    protected void setPairSeparator(String pairSeparator) {
        // Takes effect on the next conversion. It does not rewrite text that was already produced.
        this.pairSeparator = pairSeparator;
    }

    /**
     * Sets separator between PAIR variables 
     * like: key < pair_separator > value < pairs_separator > ...
     * default is " "
     * @param pairsSeparator separator between pairs
     */
    protected void setPairsSeparator(String pairsSeparator) {
        this.pairsSeparator = pairsSeparator;
    }

    abstract protected Map<String, String> getValueMap();
    
    @Override
    protected void setValue(Map<String, String> values) {
        // The subclass receives its own LinkedHashMap. When values is the working copy returned by
        // getValue, clearing that copy on the next line therefore leaves the stored map intact.
        setValueMap(new LinkedHashMap<String, String>(values));
        // The working copy is refilled in place rather than replaced, so the panel and the helpers
        // holding it see the new contents. It is read back through getValueMap so that it matches
        // what the subclass actually stored.
        getValue().clear();
        getValue().putAll(getValueMap());
    }
    
    abstract protected void setValueMap(Map<String, String> values);

    @Override 
    public Map<String, String> getValue() {
        if (copy == null) {
            copy = new LinkedHashMap<String, String>(getValueMap());
        }
        return copy;
    }
    
    @Override
    public Class getValueType() {
        // Reports the runtime class of the subclass's map, for example LinkedHashMap, not Map, and
        // calls getValueMap on each call.
        return getValueMap().getClass();
    }

    @Override
    public Lookup getLookup() {
        if (lookup == null) {
            lookup = Lookups.fixed(new ConvertAbilityProvider<Map>() {
                @Override
                @SuppressWarnings("unchecked")
                public Map fromString(String str) {
                    // Parses straight into the working copy and returns that same object. With the
                    // default separators, "A=1  B" splits into "A=1", "" and "B", which gives
                    // {A=1, B=""}.
                    Map<String, String> values = getValue();
                    values.clear();
                    for (String entry : str.split(pairsSeparator)) {
                        // A value keeps any further separators, an entry without one has an empty
                        // value, and empty entries, as in an empty text, are skipped.
                        if (!entry.isEmpty()) {
                            String pair[] = entry.split(pairSeparator, 2);
                            values.put(pair[0], pair.length > 1 ? pair[1] : "");
                        }
                    }
                    return values;
                }

                @Override
                public String toString(Map obj) {
                    // Each pair is followed by pairsSeparator, and trim removes the final one only
                    // when it is whitespace. {A=1, B=2} gives "A=1 B=2", but with ";" as
                    // pairsSeparator it gives "A=1;B=2;".
                    StringBuilder sb = new StringBuilder();
                    Iterator it = obj.entrySet().iterator();
                    while(it.hasNext()) {
                        Map.Entry entry = (Map.Entry)it.next();
                        sb.append(entry.getKey().toString());
                        sb.append(pairSeparator);
                        sb.append(entry.getValue().toString());
                        sb.append(pairsSeparator);
                    }
                    return sb.toString().trim();
                }
            }, new NBPropertiesSupport() {
                @Override
                public Component getCustomEditor(PropertyEditorSupport pes, PropertyEnv env) {
                    // One panel per property, built on the working copy so that edits made in the
                    // panel land in the map that getValue returns.
                    if (currentPanel == null) {
                        currentPanel = new EnvPanel(getValue(), title);
                    }
                    return currentPanel;
                }

                @Override
                public InplaceEditor getCustomInplaceEditor(PropertyEditorSupport pes, PropertyEnv env) {
                    return null;
                }

                @Override
                protected void addProperties(Properties props) {
                    // Text editing stays on here, because the converter above parses the typed
                    // text back into the map.
                    props.put("canEditAsText", true);
                }
            },
            new EditableHelper<Map<String, String>>() {
                @Override
                public void setTemporaryValue(Map<String, String> values) {
                    super.setTemporaryValue(values);
                    // the panel exists only once the custom editor has been opened
                    if (currentPanel != null) {
                        currentPanel.initValues();
                    }
                }

                @Override
                protected void setValue(Map<String, String> values) {
                    // Goes through the outer setValue so that the working copy is reloaded after
                    // the subclass stores the map.
                    PairListPropertyUI.this.setValue(values);
                }

                @Override
                protected Map<String, String> getValue() {
                    return PairListPropertyUI.this.getValue();
                }

                @Override
                public void rollbackTemporaryValue() {
                    // After the base rollback, the working copy is refilled from the stored map.
                    // This discards edits made directly on it, for example by fromString.
                    super.rollbackTemporaryValue();
                    PairListPropertyUI.this.getValue().clear();
                    PairListPropertyUI.this.getValue().putAll(getValueMap());
                }
            });
        }
        return lookup;
    }
}
