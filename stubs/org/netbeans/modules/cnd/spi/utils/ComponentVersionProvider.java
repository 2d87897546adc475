/*
 * Stand-in for the C/C++ support's SPI that names a component's version.
 */
package org.netbeans.modules.cnd.spi.utils;

public interface ComponentVersionProvider {

    String getVersion(String component);
}
