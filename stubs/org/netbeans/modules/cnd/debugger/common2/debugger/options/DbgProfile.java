/*
 * Stand-in for the IDE debugger's per-engine profile: it holds the debug command and the debug
 * folder, shows them in a property sheet, and copies them with clone/assign.
 */
package org.netbeans.modules.cnd.debugger.common2.debugger.options;

import java.util.LinkedHashMap;
import java.util.Map;
import org.openide.nodes.PropertySupport;
import org.openide.nodes.Sheet;

public final class DbgProfile {

    private final OptionSet options = new OptionSet();
    private final Object configuration;
    private String debugDir;

    public DbgProfile(Object configuration) {
        this.configuration = configuration;
        options.byName(DebuggerOption.DEBUG_COMMAND.getName());
    }

    public OptionSet getOptions() {
        return options;
    }

    public Object getConfiguration() {
        return configuration;
    }

    public String getDebugDir() {
        return debugDir;
    }

    public Object clone(Object configuration) {
        DbgProfile clone = new DbgProfile(configuration);
        clone.assign(this);
        return clone;
    }

    public void assign(DbgProfile other) {
        debugDir = other.debugDir;
        for (Map.Entry<String, OptionValue> entry : other.options.values.entrySet()) {
            options.byName(entry.getKey()).set(entry.getValue().toString());
        }
    }

    public Sheet getSheet() {
        Sheet sheet = Sheet.createDefault();
        Sheet.Set set = sheet.get(Sheet.PROPERTIES);
        for (final OptionValue value : options.values.values()) {
            set.put(new PropertySupport.ReadWrite<String>(value.name, String.class, value.name, value.name) {
                @Override
                public String getValue() {
                    return value.toString();
                }

                @Override
                public void setValue(String text) {
                    value.set(text);
                }
            });
        }
        return sheet;
    }

    public static final class OptionSet {

        private final Map<String, OptionValue> values = new LinkedHashMap<>();

        public OptionValue byName(String name) {
            return values.computeIfAbsent(name, OptionValue::new);
        }
    }

    public static final class OptionValue {

        private final String name;
        private String value = ""; // NOI18N

        private OptionValue(String name) {
            this.name = name;
        }

        public void set(String value) {
            this.value = value == null ? "" : value; // NOI18N
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
