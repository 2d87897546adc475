/*
 * Replacement for the C/C++ ELF reader: the shared libraries an ELF file needs.
 */
package org.netbeans.modules.cnd.dwarfdump.reader;

import java.util.List;

public final class ElfReader {

    private ElfReader() {
    }

    public static final class SharedLibraries {

        private final List<String> dlls;

        public SharedLibraries(List<String> dlls) {
            this.dlls = dlls;
        }

        public List<String> getDlls() {
            return dlls;
        }
    }
}
