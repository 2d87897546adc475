package com.oracle.tools.ide.projectless.debug.impl.spi;

import com.oracle.tools.ide.projectless.debug.impl.api.DebuggerConfigurationPL;

import java.net.URI;

import org.openide.util.Lookup;

/**
 * Service interface that supplies a debugger-specific configuration for a target URI.
 */
public interface DebuggerConfigurationPLFactory {

    /**
     * Returns the debugger specific configuration.
     * @param uri identity of the debugged target.
     * @param context Context in which this debug configuration is used.
     * @return debugger configuration.
     */
    DebuggerConfigurationPL get(URI uri, Lookup context);
    
    /**
     * Display name of the debugger.
     */
    String getDisplayName();

    /**
     * @return position of this debugger's configuration.
     */
    int getPosition();

}
