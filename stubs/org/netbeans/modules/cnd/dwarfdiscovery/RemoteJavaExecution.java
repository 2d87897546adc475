/*
 * Replacement for the C/C++ DWARF discovery on a host's file system. There are no remote hosts
 * here: it reads the file with the local reader.
 */
package org.netbeans.modules.cnd.dwarfdiscovery;

import java.util.ArrayList;
import java.util.List;
import org.netbeans.modules.cnd.dwarfdump.Dwarf;
import org.netbeans.modules.cnd.dwarfdump.reader.ElfReader;
import org.netbeans.modules.cnd.dwarfdump.source.SourceFile;
import org.openide.filesystems.FileSystem;

public final class RemoteJavaExecution {

    public RemoteJavaExecution(FileSystem fileSystem) {
    }

    public ElfReader.SharedLibraries getDlls(String path) {
        try {
            return new Dwarf(path).readPubNames();
        } catch (Exception ex) {
            return null;
        }
    }

    public List<SourceFile> getCompileLines(String path, boolean isRemote) {
        try {
            List<SourceFile> result = new ArrayList<>();
            for (Dwarf.CompilationUnitIterator it = new Dwarf(path).iteratorCompilationUnits(); it.hasNext();) {
                result.add(SourceFile.createSourceFile(it.next(), isRemote));
            }
            return result;
        } catch (Exception ex) {
            return null;
        }
    }
}
