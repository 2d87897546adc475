/*
 * Holds the debugger configuration for one target under the dbx id, passing target identity and
 * lookup to the shared base class and exposing its UI within the package.
 */
package com.oracle.tools.ide.projectless.debug.impl.dbx;

import com.oracle.tools.ide.projectless.api.ui.ItemConfigurationUI;
import com.oracle.tools.ide.projectless.debug.impl.api.DebuggerConfigurationPL;

import java.net.URI;

import org.openide.util.Lookup;

public class DbxDebugConfigurationImpl extends DebuggerConfigurationPL {
    /**
     * Sort position, also returned by the factory's getPosition so both report the same place.
     */
    static final int DBX_POSITION = 10;
    static final String DEBUGGER_ID = "dbx";

    DbxDebugConfigurationImpl(URI targetIdentity, Lookup targetLookup) {
        super(targetIdentity, targetLookup, DEBUGGER_ID);
    }

    ItemConfigurationUI getUIImpl(){
        return getUI();
    }
    
    @Override
    protected int getPosition() {
        return DBX_POSITION;
    }
}
