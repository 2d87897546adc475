/*
 * Holds the GDB configuration for one target and registers it with its base class under the
 * debugger ID "gdb" and the ordering position 20.
 */
package com.oracle.tools.ide.projectless.debug.impl.gdb;

import com.oracle.tools.ide.projectless.api.ui.ItemConfigurationUI;
import com.oracle.tools.ide.projectless.debug.impl.api.DebuggerConfigurationPL;

import java.net.URI;

import org.openide.util.Lookup;

public class GdbDebugConfigurationImpl extends DebuggerConfigurationPL {

    static final String DEBUGGER_ID = "gdb";
    static final int GDB_POSITION = 20;

    GdbDebugConfigurationImpl(URI targetIdentity, Lookup targetLookup) {
        super(targetIdentity, targetLookup, DEBUGGER_ID);
    }

    /**
     * This package-level method lets the UI factory in this package reach getUI().
     */
    ItemConfigurationUI getUIImpl() {
        return getUI();
    }

    @Override
    protected int getPosition() {
        return GDB_POSITION;
    }
}
