/*
 * Replacement for the C/C++ DWARF reader: the file is not ELF.
 */
package org.netbeans.modules.cnd.dwarfdump.exception;

public class WrongFileFormatException extends Exception {

    public WrongFileFormatException(String message) {
        super(message);
    }
}
