/*
 * Stand-in for the IDE debugger's option names.
 */
package org.netbeans.modules.cnd.debugger.common2.debugger.options;

public enum DebuggerOption {

    DEBUG_COMMAND("debug_command"); // NOI18N

    private final String name;

    DebuggerOption(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
