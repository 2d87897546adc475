/*
 * Static builders for anonymous PropertyUI instances. The read-only kind returns a fixed value and
 * an empty lookup. The read-write kind forwards value access, validation and enabled state to a
 * PropertyCallback through an EditableHelper. The choice kind adds a DomainValuesProvider that
 * offers a fixed set of values and uses the callback's current value as the default. Overloads
 * without a group pass null, and array overloads wrap the array with Arrays.asList. Each instance
 * builds its lookup on first use and keeps it.
 */
package com.oracle.tools.ide.projectless.utils.ui.properties;

import com.oracle.tools.ide.projectless.api.ui.Displayable;
import com.oracle.tools.ide.projectless.api.ui.DomainValuesProvider;
import com.oracle.tools.ide.projectless.api.ui.PropertyUI;
import com.oracle.tools.ide.projectless.utils.ui.EditableHelper;

import java.util.Arrays;
import java.util.Collection;

import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

/**
 * Nicer, easier and faster creation of PropertyUI instances
 *
 */
public final class PropertyUIFactory {
    
    /**
     * getValue also serves getValueType in the builders below, so it must not return null when the
     * type is asked for.
     */
    public interface PropertyCallback<T> {
        void setValue(T value);
        boolean validate(T value);
        boolean isEnabled();
        T getValue();
    }
    
    private PropertyUIFactory() {}
    
    /**
     * The value is captured once. getValueType calls value.getClass(), so a null value makes that
     * call throw NullPointerException.
     */
    public static<T> PropertyUI<T> createReadOnlyUI(final int position, final String name, final String description, final T value, final String group) {
        return new PropertyUI<T>() {
            
            @Override
            public int getPosition() {
                return position;
            }
            
            @Override
            public String getDisplayName() {
                return name;
            }
            
            @Override
            public String getDescription() {
                return description;
            }
            
            @Override
            public T getValue() {
                return value;
            }
            
            @Override
            public boolean isEnabled() {
                // The empty lookup offers no EditableHelper, so no editing path exists, even
                // though the property reports itself as enabled.
                return true;
            }
            
            @Override
            public Class getValueType() {
                return value.getClass();
            }

            @Override
            public String getGroup() {
                return group;
            }
            
            @Override
            public Lookup getLookup() {
                return Lookup.EMPTY;
            }
        };
    }
    
    public static<T> PropertyUI<T> createReadOnlyUI(final int position, final String name, final String description, final T value) {
        return createReadOnlyUI(position, name, description, value, null);
    }
    
    public static<T> PropertyUI<T> createSimpleReadWriteUI(final int position, final String name,
            final String description, final PropertyCallback<T> c, final String group) {
        return new PropertyUI<T>() {
            private Lookup lookup = null;

            @Override
            public int getPosition() {
                return position;
            }

            @Override
            public String getDisplayName() {
                return name;
            }

            @Override
            public String getDescription() {
                return description;
            }

            @Override
            public T getValue() {
                return c.getValue();
            }

            @Override
            public Class getValueType() {
                // The type is taken from the callback's current value on every call, so it can
                // change if the callback starts returning another class.
                return c.getValue().getClass();
            }

            @Override
            public String getGroup() {
                return group;
            }

            @Override
            public boolean isEnabled() {
                return c.isEnabled();
            }

            @Override
            public Lookup getLookup() {
                if (lookup == null) {
                    // The helper forwards setValue, getValue and validate to the same callback
                    // that the property's own getters use, so both views stay in step.
                    lookup = Lookups.singleton(new EditableHelper<T>() {

                        @Override
                        protected void setValue(T value) {
                            c.setValue(value);
                        }

                        @Override
                        protected T getValue() {
                            return c.getValue();
                        }

                        @Override
                        public boolean validate(T value) {
                            return c.validate(value);
                        }
                    });
                }
                return lookup;
            }
        };
    }
    
    public static<T> PropertyUI<T> createSimpleReadWriteUI(final int position, final String name, final String description, final PropertyCallback<T> c) {
        return createSimpleReadWriteUI(position, name, description, c, null);
    }
    
    public static<T extends Displayable> PropertyUI<T> createChooseUI(
            final int position, final String name, final String description, T[] values, final PropertyCallback<T> c, String group) {
        // Arrays.asList gives a fixed-size list backed by the array, so later writes to array
        // elements show up in availableValues.
        return createChooseUI(position, name, description, Arrays.asList(values), c, group);
    }
    
    public static<T extends Displayable> PropertyUI<T> createChooseUI(
            final int position, final String name, final String description, T[] values, final PropertyCallback<T> c) {
        return createChooseUI(position, name, description, values, c, null);
    }
    
    @SuppressWarnings("unchecked")
    public static<T extends Displayable> PropertyUI<T> createChooseUI(
            final int position, final String name, final String description, final Collection<T> values, 
            final PropertyCallback<T> c, final String group) {
        return new PropertyUI<T>() {
            private Lookup lookup = null;
            
            @Override
            public int getPosition() {
                return position;
            }
            
            @Override
            public String getDisplayName() {
                return name;
            }
            
            @Override
            public String getDescription() {
                return description;
            }
            
            @Override
            public T getValue() {
                return c.getValue();
            }

            @Override
            public String getGroup() {
                return group;
            }
            
            @Override
            public Class getValueType() {
                return c.getValue().getClass();
            }
            
            @Override
            public boolean isEnabled() {
                return c.isEnabled();
            }
            
            @Override
            public Lookup getLookup() {
                if (lookup == null) {
                    // Unlike the read-write builder, this lookup holds two providers: the edit
                    // helper and the domain values.
                    lookup = Lookups.fixed(new EditableHelper<T>() {

                        @Override
                        protected void setValue(T value) {
                            c.setValue(value);
                        }

                        @Override
                        protected T getValue() {
                            return c.getValue();
                        }

                        @Override
                        public boolean validate(T value) {
                            return c.validate(value);
                        }

                        @Override
                        public T getDefaultValue() {
                            // The default is the callback's value at the time of the call, not the
                            // value when the property was built.
                            return c.getValue();
                        }
                    }, new DomainValuesProvider<T>() {

                        @Override
                        public Collection<T> availableValues() {
                            // The collection passed to the builder is returned itself, not a copy,
                            // so changes the caller makes to it appear in the offered values.
                            return values;
                        }
                    });
                }
                return lookup;
            }
        };
    }
    
    public static<T extends Displayable> PropertyUI<T> createChooseUI(
            final int position, final String name, final String description, final Collection<T> values, final PropertyCallback<T> c) {
        return createChooseUI(position, name, description, values, c, null);
    }
}
