/*
 * Replacement for the C/C++ support's file filters for executables.
 */
package org.netbeans.modules.cnd.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import javax.swing.filechooser.FileFilter;

public final class FileFilterFactory {

    private FileFilterFactory() {
    }

    public static FileFilter getElfExecutableFileFilter() {
        return new MagicFilter("ELF Executable Files", new byte[]{0x7f, 'E', 'L', 'F'}); // NOI18N
    }

    public static FileFilter getMacOSXExecutableFileFilter() {
        return new MagicFilter("Mach-O Executable Files", new byte[]{(byte) 0xcf, (byte) 0xfa, (byte) 0xed, (byte) 0xfe}); // NOI18N
    }

    public static FileFilter getPeExecutableFileFilter() {
        return new MagicFilter("PE Executable Files", new byte[]{'M', 'Z'}); // NOI18N
    }

    private static final class MagicFilter extends FileFilter {

        private final String description;
        private final byte[] magic;

        private MagicFilter(String description, byte[] magic) {
            this.description = description;
            this.magic = magic;
        }

        @Override
        public boolean accept(File file) {
            if (file.isDirectory()) {
                return true;
            }
            byte[] head = new byte[magic.length];
            try (InputStream in = new FileInputStream(file)) {
                return in.read(head) == head.length && Arrays.equals(head, magic);
            } catch (IOException ex) {
                return false;
            }
        }

        @Override
        public String getDescription() {
            return description;
        }
    }
}
