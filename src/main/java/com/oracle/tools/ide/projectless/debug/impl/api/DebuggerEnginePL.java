/*
 * Describes one debugger engine by its ID and hands configuration building, position and display
 * name to its DebuggerConfigurationPLFactory. OPTIMAL_INSTANCE is the shared optimal engine, built
 * with the optimal configuration factory.
 */
package com.oracle.tools.ide.projectless.debug.impl.api;

import com.oracle.tools.ide.projectless.api.ui.Displayable;
import com.oracle.tools.ide.projectless.debug.EngineDescriptor;
import com.oracle.tools.ide.projectless.debug.impl.spi.DebuggerConfigurationPLFactory;

import java.net.URI;

import org.openide.util.Lookup;

public final class DebuggerEnginePL implements Displayable {

    private final String debuggerID;
    private final DebuggerConfigurationPLFactory debuggerConfigurationPLFactory;
    /**
     * A compile-time constant, so it already holds its value when OPTIMAL_INSTANCE is built below.
     */
    static final String OPTIMAL_DEBUGGER_ID = "optimal"; // NOI18N
    public static final DebuggerEnginePL OPTIMAL_INSTANCE = new DebuggerEnginePL(OPTIMAL_DEBUGGER_ID, new DebuggerConfigurationPLOptimalFactory());
    private final EngineDescriptor engineDescriptor;

    public DebuggerEnginePL(String debuggerID, DebuggerConfigurationPLFactory debuggerConfigurationFactory) {
        this.debuggerID = debuggerID;
        this.debuggerConfigurationPLFactory = debuggerConfigurationFactory;
        this.engineDescriptor = new EngineDescriptor(1, debuggerID);
    }

    public boolean isOptimal() {
        // This is an identity check: an engine built separately with the ID "optimal" is equal to
        // OPTIMAL_INSTANCE under equals, yet isOptimal returns false for it.
        return this == OPTIMAL_INSTANCE;
    }

    public EngineDescriptor getEngineDescriptor() {
        return engineDescriptor;
    }

    public String getDebuggerID() {
        return debuggerID;
    }

    @Override
    public String toString() {
        return debuggerID;
    }

    public boolean isEnabled() {
        return true;
    }

    /**
     * Delegates to the factory each time; the optimal factory builds a new configuration object on
     * every call.
     */
    public DebuggerConfigurationPL getDebugConfiguration(URI targetIdentity, Lookup targetLookup) {
        return debuggerConfigurationPLFactory.get(targetIdentity, targetLookup);
    }

    public int getPosition() {
        return debuggerConfigurationPLFactory.getPosition();
    }

    public String getDisplayName() {
        return debuggerConfigurationPLFactory.getDisplayName();
    }

    public String getDescription() {
        return "description " + debuggerID;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashCode use the debugger ID alone, so two engines with different factories
        // but the same ID compare equal.
        if (obj instanceof DebuggerEnginePL) {
            return debuggerID.equals(((DebuggerEnginePL) obj).debuggerID);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return debuggerID.hashCode();
    }
}
