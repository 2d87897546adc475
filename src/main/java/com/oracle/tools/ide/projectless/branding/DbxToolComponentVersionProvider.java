/*
 * Returns "dbxtool_" followed by the platform release number, which is read from the core startup
 * resource bundle.
 */
package com.oracle.tools.ide.projectless.branding;

import java.util.MissingResourceException;

import org.netbeans.modules.cnd.spi.utils.ComponentVersionProvider;
import org.openide.util.NbBundle;

/**
 * Reports the dbxtool version, derived from the platform release number.
 */
public class DbxToolComponentVersionProvider implements ComponentVersionProvider {

    @Override
    public String getVersion(String component) {
        String releaseNumber;
        try {
            releaseNumber = NbBundle.getBundle("org.netbeans.core.startup.Bundle").getString("releaseNumber");
        } catch (MissingResourceException ex) {
            // If the bundle or key is missing, it falls back to a fixed number, giving
            // "dbxtool_12.6", and prints the trace to standard error.
            releaseNumber = "12.6";
            ex.printStackTrace(System.err);
        }
        return "dbxtool_" + releaseNumber;
    }
}
