/*
 * Replacement for the C/C++ toolchain API: one tool of a compiler set, found at a path.
 */
package org.netbeans.modules.cnd.api.toolchain;

import java.io.File;

public class Tool {

    private final ToolKind kind;
    private final String path;

    Tool(ToolKind kind, String path) {
        this.kind = kind;
        this.path = path;
    }

    public ToolKind getKind() {
        return kind;
    }

    /** The tool's file name, e.g. "gdb"; empty for a tool the set lacks. */
    public String getName() {
        return new File(path).getName();
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return path;
    }
}
