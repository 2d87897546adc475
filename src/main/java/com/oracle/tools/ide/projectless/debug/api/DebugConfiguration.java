/*
 * Debug configuration whose options are looked up by string key, singly or all together as a map.
 */
package com.oracle.tools.ide.projectless.debug.api;

import com.oracle.tools.ide.projectless.api.Configuration;

import java.util.Map;

public interface DebugConfiguration extends Configuration {

    interface Option<T> {
        public <T> T getValue();

    }

    public Option<?> getOption(String key);

    public Map<String, Option<?>> getAllOptions();
    
}
