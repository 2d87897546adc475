/*
 * Stand-in for the IDE debugger's per-session debugger info.
 */
package org.netbeans.modules.cnd.debugger.common2.debugger;

public final class NativeDebuggerInfo {

    private final String corefile;

    NativeDebuggerInfo(String corefile) {
        this.corefile = corefile;
    }

    public String getCorefile() {
        return corefile;
    }
}
