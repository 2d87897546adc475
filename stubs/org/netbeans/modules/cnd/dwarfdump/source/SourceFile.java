/*
 * Replacement for the C/C++ DWARF discovery: what a compile unit says about its source file.
 */
package org.netbeans.modules.cnd.dwarfdump.source;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import org.netbeans.modules.cnd.dwarfdump.CompilationUnitInterface;
import org.netbeans.modules.cnd.dwarfdump.Dwarf;

public final class SourceFile {

    private final Dwarf.CompilationUnit unit;

    private SourceFile(Dwarf.CompilationUnit unit) {
        this.unit = unit;
    }

    public static SourceFile createSourceFile(CompilationUnitInterface unit, boolean isRemote) throws IOException {
        return new SourceFile((Dwarf.CompilationUnit) unit);
    }

    /** The recorded compiler command line, or "" where the compiler records none (GNU). */
    public String getCommandLine() {
        return unit.getCommandLine() == null ? "" : unit.getCommandLine(); // NOI18N
    }

    public String getCompilationDir() {
        return unit.getCompilationDir();
    }

    public String getSourceFileAbsolutePath() {
        return unit.getSourceFileAbsolutePath();
    }

    public String getSourceLanguage() {
        return unit.getSourceLanguage();
    }

    public boolean hasMain() {
        return unit.hasMain();
    }

    public List<String> getIncludeFiles() {
        return unit.getIncludeFiles();
    }

    public List<String> getUserPaths() {
        return unit.getUserPaths();
    }

    public Map<String, String> getUserMacros() {
        return unit.getUserMacros();
    }
}
