/*
 * Replacement for the C/C++ toolchain API: the family of a compiler set.
 */
package org.netbeans.modules.cnd.api.toolchain;

public enum CompilerFlavor {
    GNU, SunStudio;

    public boolean isGnuCompiler() {
        return this == GNU;
    }

    public boolean isSunStudioCompiler() {
        return this == SunStudio;
    }
}
