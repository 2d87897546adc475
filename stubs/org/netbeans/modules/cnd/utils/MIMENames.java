/*
 * Replacement for the C/C++ support's MIME type names: which types are binaries.
 */
package org.netbeans.modules.cnd.utils;

public final class MIMENames {

    public static final String ELF_EXE_MIME_TYPE = "application/x-executable+elf"; // NOI18N
    public static final String ELF_CORE_MIME_TYPE = "application/x-core+elf"; // NOI18N
    public static final String ELF_SHOBJ_MIME_TYPE = "application/x-shobj+elf"; // NOI18N
    public static final String ELF_OBJECT_MIME_TYPE = "application/x-object+elf"; // NOI18N

    private MIMENames() {
    }

    public static boolean isBinary(String mimeType) {
        return ELF_EXE_MIME_TYPE.equals(mimeType) || ELF_CORE_MIME_TYPE.equals(mimeType)
                || ELF_SHOBJ_MIME_TYPE.equals(mimeType) || ELF_OBJECT_MIME_TYPE.equals(mimeType);
    }
}
