/*
 * Toolchain family reported by binaries and C-family sources, with UNKNOWN as a fallback.
 */
package com.oracle.tools.ide.projectless.api;

public enum CompilationUnitProducer {
    GNU,
    SOLARIS_STUDIO,
    UNKNOWN
}
