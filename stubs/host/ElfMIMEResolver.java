/*
 * Stand-in for the IDE's recognition of ELF files by MIME type: executables, shared objects,
 * object files and core files, read from the ELF header's type field.
 */
package host;

import java.io.IOException;
import java.io.InputStream;
import org.netbeans.modules.cnd.utils.MIMENames;
import org.openide.filesystems.FileObject;
import org.openide.filesystems.FileUtil;
import org.openide.filesystems.MIMEResolver;

public final class ElfMIMEResolver extends MIMEResolver {

    public ElfMIMEResolver() {
        super(MIMENames.ELF_EXE_MIME_TYPE, MIMENames.ELF_SHOBJ_MIME_TYPE, MIMENames.ELF_OBJECT_MIME_TYPE, MIMENames.ELF_CORE_MIME_TYPE);
    }

    @Override
    public String findMIMEType(FileObject fo) {
        if (!fo.isData() || fo.getSize() < 18) {
            return null;
        }
        byte[] header = new byte[18];
        try (InputStream in = fo.getInputStream()) {
            if (in.read(header) != header.length || header[0] != 0x7f || header[1] != 'E' || header[2] != 'L' || header[3] != 'F') {
                return null;
            }
        } catch (IOException ex) {
            return null;
        }
        int type = header[5] == 1 ? (header[16] & 0xff) | (header[17] & 0xff) << 8 : (header[17] & 0xff) | (header[16] & 0xff) << 8;
        switch (type) {
            case 1:
                return MIMENames.ELF_OBJECT_MIME_TYPE;
            case 2:
                return MIMENames.ELF_EXE_MIME_TYPE;
            case 3:
                // position-independent executables are shared objects that can be run
                boolean runnable = FileUtil.toFile(fo) != null && FileUtil.toFile(fo).canExecute() && !fo.getNameExt().contains(".so"); // NOI18N
                return runnable ? MIMENames.ELF_EXE_MIME_TYPE : MIMENames.ELF_SHOBJ_MIME_TYPE;
            case 4:
                return MIMENames.ELF_CORE_MIME_TYPE;
            default:
                return null;
        }
    }
}
