/*
 * Replacement for the C/C++ support's assertion helper.
 */
package org.netbeans.modules.cnd.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class CndUtils {

    private CndUtils() {
    }

    public static void assertTrue(boolean value, String message) {
        if (!value) {
            Logger.getLogger(CndUtils.class.getName()).log(Level.INFO, message, new AssertionError(message));
        }
    }
}
