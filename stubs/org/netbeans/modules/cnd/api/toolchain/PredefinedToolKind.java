/*
 * Replacement for the C/C++ toolchain API: the kinds of tools in a compiler set.
 */
package org.netbeans.modules.cnd.api.toolchain;

public enum PredefinedToolKind implements ToolKind {
    CCompiler, CCCompiler, DebuggerTool, UnknownTool
}
