/*
 * Replacement for the dlight process list library: the process list of an execution environment,
 * read with ps (and each process's /proc exe link): run directly on the local host, so it answers
 * on any thread, and through nativeexecution on other hosts.
 */
package com.sun.tools.dlight.processlist.api;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.netbeans.modules.nativeexecution.api.NativeProcessBuilder;
import org.netbeans.modules.nativeexecution.api.util.ProcessUtils;

public final class ProcessListSupport {

    private static final String LIST_SCRIPT =
            "ps -eo pid=,comm= | while read pid comm; do echo \"$pid|$comm|$(readlink /proc/$pid/exe 2>/dev/null)\"; done"; // NOI18N
    private static final Map<ExecutionEnvironment, Provider> PROVIDERS = new ConcurrentHashMap<>();

    private ProcessListSupport() {
    }

    public static Provider getProviderFor(ExecutionEnvironment env) {
        return PROVIDERS.computeIfAbsent(env, Provider::new);
    }

    public static final class Provider {

        private final ExecutionEnvironment env;
        private volatile ProcessList processList;
        private volatile long refreshed;

        private Provider(ExecutionEnvironment env) {
            this.env = env;
        }

        /** The list, read again when it is older than a second. */
        public ProcessList getProcessList() {
            if (processList == null || System.currentTimeMillis() - refreshed > 1000) {
                refresh(false);
            }
            return processList;
        }

        public void refresh(boolean async) {
            Map<Integer, ProcessInfo> processes = new TreeMap<>();
            for (String line : readList()) {
                String[] fields = line.trim().split("\\|", 3); // NOI18N
                if (fields.length == 3) {
                    int pid = Integer.parseInt(fields[0].trim());
                    processes.put(pid, new ProcessInfo(pid, fields[1], fields[2]));
                }
            }
            processList = new ProcessList(Collections.unmodifiableMap(processes));
            refreshed = System.currentTimeMillis();
        }

        /** The script's lines; none when it can't be run. */
        private List<String> readList() {
            if (env.isLocal()) {
                try {
                    Process process = new ProcessBuilder("/bin/sh", "-c", LIST_SCRIPT).start(); // NOI18N
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                        List<String> lines = reader.lines().collect(Collectors.toList());
                        return process.waitFor() == 0 ? lines : Collections.<String>emptyList();
                    }
                } catch (IOException | InterruptedException ex) {
                    return Collections.emptyList();
                }
            }
            NativeProcessBuilder npb = NativeProcessBuilder.newProcessBuilder(env)
                    .setExecutable("/bin/sh").setArguments("-c", LIST_SCRIPT); // NOI18N
            ProcessUtils.ExitStatus status = ProcessUtils.execute(npb);
            return status.isOK() ? status.getOutputLines() : Collections.<String>emptyList();
        }
    }
}
