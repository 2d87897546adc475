/*
 * Replacement for the C/C++ DWARF reader: the source languages of a compile unit.
 */
package org.netbeans.modules.cnd.dwarfdump.dwarfconsts;

public enum LANG {
    /**
     * Only four codes, unlike the real enum with every DWARF language.
     */
    DW_LANG_C89(0x1), DW_LANG_C(0x2), DW_LANG_C_plus_plus(0x4), DW_LANG_C99(0xc);

    private final int code;

    LANG(int code) {
        this.code = code;
    }

    /** The name of a DW_AT_language code, e.g. "DW_LANG_C99", or "DW_LANG_<code>" for others. */
    public static String nameOf(int code) {
        for (LANG lang : values()) {
            if (lang.code == code) {
                return lang.toString();
            }
        }
        return "DW_LANG_" + code; // NOI18N
    }
}
