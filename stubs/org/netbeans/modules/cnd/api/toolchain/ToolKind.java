/*
 * Replacement for the C/C++ toolchain API: a kind of tool.
 */
package org.netbeans.modules.cnd.api.toolchain;

public interface ToolKind {
}
