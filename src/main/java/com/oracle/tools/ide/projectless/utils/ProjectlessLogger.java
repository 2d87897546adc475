/*
 * Gives the module one shared java.util.logging logger under its package name. The log method
 * records only a level and a throwable, with no message text.
 */
package com.oracle.tools.ide.projectless.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The module's logger.
 */
public final class ProjectlessLogger {

    private static final Logger LOG = Logger.getLogger("com.oracle.tools.ide.projectless"); // NOI18N

    private ProjectlessLogger() {
    }

    public static void log(Level level, Throwable throwable) {
        LOG.log(level, null, throwable);
    }
}
