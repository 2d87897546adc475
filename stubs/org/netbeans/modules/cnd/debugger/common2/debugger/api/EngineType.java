/*
 * Stand-in for the IDE debugger's engine type (gdb, dbx).
 */
package org.netbeans.modules.cnd.debugger.common2.debugger.api;

public final class EngineType {

    private final String debuggerID;

    EngineType(String debuggerID) {
        this.debuggerID = debuggerID;
    }

    public String getDebuggerID() {
        return debuggerID;
    }

    @Override
    public String toString() {
        return debuggerID;
    }
}
