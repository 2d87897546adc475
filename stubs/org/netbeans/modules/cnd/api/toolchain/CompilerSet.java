/*
 * Replacement for the C/C++ toolchain API: a set of compilers and a debugger of one family.
 */
package org.netbeans.modules.cnd.api.toolchain;

import java.util.EnumMap;
import java.util.Map;

public final class CompilerSet {

    private final String name;
    private final CompilerFlavor flavor;
    private final Map<PredefinedToolKind, Tool> tools = new EnumMap<>(PredefinedToolKind.class);

    CompilerSet(String name, CompilerFlavor flavor) {
        this.name = name;
        this.flavor = flavor;
    }

    void addTool(Tool tool) {
        tools.put((PredefinedToolKind) tool.getKind(), tool);
    }

    public String getName() {
        return name;
    }

    public CompilerFlavor getCompilerFlavor() {
        return flavor;
    }

    /** The tool of that kind, or null when the set has none. */
    public Tool findTool(ToolKind kind) {
        return tools.get(kind);
    }

    /** The tool of that kind, or an empty tool (empty path) when the set has none. */
    public Tool getTool(ToolKind kind) {
        Tool tool = findTool(kind);
        return tool != null ? tool : new Tool(kind, ""); // NOI18N
    }

    @Override
    public String toString() {
        return name;
    }
}
