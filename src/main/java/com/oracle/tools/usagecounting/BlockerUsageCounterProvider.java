/*
 * Hands out a counter that ignores every count for the "oss_check_update" provider while the
 * SUNW_NO_UPDATE_NOTIFY variable turns counting off, and null in every other case.
 */
package com.oracle.tools.usagecounting;

import java.util.Map;

import org.netbeans.modules.cnd.spi.utils.UsagesCounterProvider;

public class BlockerUsageCounterProvider implements UsagesCounterProvider {

    public static final String TURN_OFF_ENV_VARIABLE = "SUNW_NO_UPDATE_NOTIFY"; // NOI18N

    @Override
    public UsagesCounter getUsageCounter(String usageProvider) {
        if("oss_check_update".equals(usageProvider) && isUsageCountingDisabled()) { // NOI18N
            return new DummyUsagesCounter();
        }
        return null;
    }

    public static class DummyUsagesCounter implements UsagesCounter {

        @Override
        public void count(String component, String verb, Map<String, String> parameters) {
        }
    }

    public static boolean isUsageCountingDisabled() {
        String envVar = System.getenv(TURN_OFF_ENV_VARIABLE);
        // Any set value disables counting except "false" or "0" in any letter case; e.g. "FALSE"
        // keeps counting on, while "1" or "no" turns it off.
        return (envVar != null && (!envVar.toLowerCase().equals("false")  && !envVar.toLowerCase().equals("0"))); // NOI18N
    }

}
