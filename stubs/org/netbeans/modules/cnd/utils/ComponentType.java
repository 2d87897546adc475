/*
 * Replacement for the C/C++ support's product component: this product is DBXTOOL, and its
 * version comes from the registered ComponentVersionProviders.
 */
package org.netbeans.modules.cnd.utils;

import org.netbeans.modules.cnd.spi.utils.ComponentVersionProvider;
import org.openide.util.Lookup;

public enum ComponentType {

    DBXTOOL;

    public static ComponentType getComponent() {
        return DBXTOOL;
    }

    public static String getVersion() {
        for (ComponentVersionProvider provider : Lookup.getDefault().lookupAll(ComponentVersionProvider.class)) {
            String version = provider.getVersion(getComponent().name());
            if (version != null) {
                return version;
            }
        }
        return null;
    }
}
