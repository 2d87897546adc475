/*
 * Creates a GDB debugger configuration for a target URI and lookup, and supplies the display name
 * and ordering position for it; the position comes from GdbDebugConfigurationImpl, so this factory
 * and the configurations it builds both report 20.
 */
package com.oracle.tools.ide.projectless.debug.impl.gdb;

import com.oracle.tools.ide.projectless.debug.impl.api.DebuggerConfigurationPL;
import com.oracle.tools.ide.projectless.debug.impl.spi.DebuggerConfigurationPLFactory;

import java.net.URI;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

public class DebuggerConfigurationFactoryGdb implements DebuggerConfigurationPLFactory {

    public DebuggerConfigurationPL get(URI targetIdentity, Lookup targetLookup) {
        return new GdbDebugConfigurationImpl(targetIdentity, targetLookup);
    }
    
    @Override
    public String getDisplayName() {
        // The display text is looked up under the key "gdb" in this class's resource bundle.
        return NbBundle.getMessage(DebuggerConfigurationFactoryGdb.class, "gdb");
    }

    @Override
    public int getPosition() {
        return GdbDebugConfigurationImpl.GDB_POSITION;
    }
}
