/*
 * Counts a usage by running an external executable whose path comes from the spro.check_update
 * system property, passing the component and optional feature as its one argument. getUsageCounter
 * returns a counter only for the "oss_check_update" provider and only when that file is
 * executable. count then queues the launch on a shared background request processor, so the caller
 * does not wait for the process.
 */
package com.oracle.tools.usagecounting;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.netbeans.modules.cnd.spi.utils.UsagesCounterProvider;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironmentFactory;
import org.netbeans.modules.nativeexecution.api.NativeProcessBuilder;
import org.netbeans.modules.nativeexecution.api.util.ProcessUtils;
import org.openide.util.RequestProcessor;

/**
 * Provider of Usage Counter module
 *
 */
public class CheckUpdateUsageCounterProvider implements UsagesCounterProvider {

    public static final String FEATURE_SEPARATOR = "-";  // NOI18N
    private static final String CHECK_UPDATE_PATH = System.getProperty("spro.check_update");  // NOI18N
    private static final RequestProcessor OSS_USER_COUNT = new RequestProcessor("OSS check_update");  // NOI18N

    @Override
    public UsagesCounter getUsageCounter(String usageProvider) {
        if ("oss_check_update".equals(usageProvider) && CHECK_UPDATE_PATH != null) {  // NOI18N
            File check_update = new File(CHECK_UPDATE_PATH);

            // Executability is checked only here, when the counter is handed out; a counter
            // already returned keeps launching the same path.
            if(check_update.canExecute()) {
                return new CheckUpdateUsagesCounter(check_update);
            }
        }
        return null;
    }
    
    private static class CheckUpdateUsagesCounter implements UsagesCounter {
        private final File check_update;

        public CheckUpdateUsagesCounter(File check_update) {
            this.check_update = check_update;
        }
        
        @Override
        public void count(String component, String feature, Map<String, String> e) {
            // Example: component "cc" with feature "debug" gives "cc-debug", and a null feature
            // sends just "cc"; the map argument is not used.
            final String argument = feature == null ? component : component + FEATURE_SEPARATOR + feature;
            OSS_USER_COUNT.post(new Runnable() {
                @Override
                public void run() {
                    NativeProcessBuilder nb = NativeProcessBuilder.newProcessBuilder(ExecutionEnvironmentFactory.getLocal());
                    nb.setExecutable(check_update.getAbsolutePath());
                    nb.setArguments(new String[] {argument});
                    try {
                        Process p = nb.call();
                        // Output and errors are discarded, and a launch that throws IOException is
                        // dropped without notice.
                        ProcessUtils.ignoreProcessOutputAndError(p);
                    } catch (IOException ex) {
                    }
                    
                }
            });
        }
    }
    
    
}
