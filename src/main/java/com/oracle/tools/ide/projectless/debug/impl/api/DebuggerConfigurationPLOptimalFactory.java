/*
 * Builds the configuration for the optimal debugger engine, placed at position 1, and takes its
 * display name from the "optimal" bundle key.
 */
package com.oracle.tools.ide.projectless.debug.impl.api;

import com.oracle.tools.ide.projectless.debug.impl.spi.DebuggerConfigurationPLFactory;

import java.net.URI;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

class DebuggerConfigurationPLOptimalFactory implements DebuggerConfigurationPLFactory {

    @Override
    public DebuggerConfigurationPL get(URI targetURI, Lookup targetLookup) {
        // The optimal engine's ID is also the bundle key for the category name.
        return new DebuggerConfigurationPLImpl(targetURI, targetLookup, DebuggerEnginePL.OPTIMAL_DEBUGGER_ID);
    }

    @Override
    public String getDisplayName() {
        return NbBundle.getMessage(DebuggerConfigurationPLOptimalFactory.class, "optimal");
    }

    @Override
    public int getPosition() {
        return 1;
    }

    /**
     * An inner, non-static class, so getPosition can delegate to the enclosing factory and the
     * category sorts at the same position as the factory.
     */
    private class DebuggerConfigurationPLImpl extends DebuggerConfigurationPL {

        public DebuggerConfigurationPLImpl(URI targetIdentity, Lookup targetLookup, String debuggerID) {
            super(targetIdentity, targetLookup, debuggerID);
        }

        @Override
        protected int getPosition() {
            return DebuggerConfigurationPLOptimalFactory.this.getPosition();
        }
    }
}
