/*
 * Creates dbx debugger configurations and reuses them per target URI through a static map shared
 * by every instance of this factory, so repeated requests for one target return the same object.
 * Its position matches the configuration's own.
 */
package com.oracle.tools.ide.projectless.debug.impl.dbx;

import com.oracle.tools.ide.projectless.debug.impl.api.DebuggerConfigurationPL;
import com.oracle.tools.ide.projectless.debug.impl.spi.DebuggerConfigurationPLFactory;

import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;

public final class DebuggerConfigurationFactoryDbx implements DebuggerConfigurationPLFactory {

    private static final Object lock = new Object();
    private static final Map<URI, DebuggerConfigurationPL> configurationsCache = new HashMap<URI, DebuggerConfigurationPL>();

    @Override
    public DebuggerConfigurationPL get(URI targetIdentity, Lookup targetLookup){
        // The lock makes the check and the put one step, so two threads asking for the same new
        // URI cannot create two configurations.
        synchronized(lock) {
            DebuggerConfigurationPL result = configurationsCache.get(targetIdentity);
            if (result != null) {
                return result;
            }
            result = new DbxDebugConfigurationImpl(targetIdentity, targetLookup);
            // Entries are never removed, so the lookup passed with the first request for a URI
            // stays in use and later lookups for it are ignored.
            configurationsCache.put(targetIdentity, result);
            return result;
        }
    }

    @Override
    public int getPosition() {
        return DbxDebugConfigurationImpl.DBX_POSITION;
    }

    @Override
    public String getDisplayName() {
        return NbBundle.getMessage(DebuggerConfigurationFactoryDbx.class, "dbx");
    }

}
