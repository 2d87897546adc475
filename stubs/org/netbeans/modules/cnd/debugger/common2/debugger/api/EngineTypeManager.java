/*
 * Stand-in for the IDE debugger's engine registry: one EngineType per ID, IDs compared ignoring case.
 */
package org.netbeans.modules.cnd.debugger.common2.debugger.api;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class EngineTypeManager {

    private static final Map<String, EngineType> TYPES = new ConcurrentHashMap<>();

    private EngineTypeManager() {
    }

    public static EngineType getEngineTypeByID(String id) {
        return id == null ? null : TYPES.computeIfAbsent(id.toLowerCase(Locale.ROOT), EngineType::new);
    }
}
