/*
 * Replacement for the C/C++ DWARF reader: one compile unit.
 */
package org.netbeans.modules.cnd.dwarfdump;

import java.io.IOException;

public interface CompilationUnitInterface {

    /** The compiler command line recorded by Studio compilers; null for others. */
    String getCommandLine() throws IOException;

    String getSourceFileName() throws IOException;

    String getSourceFileAbsolutePath() throws IOException;
}
