/*
 * Replacement for the dlight common library's path helper (no registry serves it).
 */
package org.netbeans.modules.dlight.libs.common;

import org.netbeans.modules.cnd.utils.CndPathUtilities;

public final class PathUtilities {

    private PathUtilities() {
    }

    public static String getBaseName(String path) {
        return CndPathUtilities.getBaseName(path);
    }
}
