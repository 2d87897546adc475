/*
 * Stand-in for the C/C++ support's usage-counting SPI.
 */
package org.netbeans.modules.cnd.spi.utils;

import java.util.Map;

public interface UsagesCounterProvider {

    UsagesCounter getUsageCounter(String identity);

    interface UsagesCounter {

        void count(String component, String feature, Map<String, String> info);
    }
}
