/*
 * Tests the usage-counting providers and the branding installer. For each case, the blocker test
 * starts this class's main in a fresh child JVM, because the outcome depends on an environment
 * variable and on preferences written at startup. main prints whether a counter was returned and
 * the resulting statistics preference. The other tests drive the check-update script provider, the
 * HTTP provider against a local server used as a proxy, and branding's preferences.
 */
package com.oracle.tools.ide.projectless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.oracle.tools.usagecounting.BlockerUsageCounterProvider;
import com.oracle.tools.usagecounting.CheckUpdateUsageCounterProvider;
import com.oracle.tools.usagecounting.DirectRequestUsageCounterProvider;
import com.oracle.tools.usagecounting.Installer;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.prefs.Preferences;
import org.junit.Test;
import org.netbeans.modules.cnd.spi.utils.UsagesCounterProvider;
import org.netbeans.modules.cnd.utils.ComponentType;
import org.openide.util.Lookup;
import org.openide.util.NbPreferences;
import org.openide.util.SharedClassObject;

/**
 * Usage counting (the providers in their registered order) and branding.
 */
public class UsageTest {

    /** Run in a child JVM with the environment under test: prints what the blocker decides. */
    public static void main(String[] args) {
        if (args.length > 0) { // turned off by the user at an earlier start
            NbPreferences.root().node("org/netbeans/core").putBoolean("usageStatisticsEnabled", false);
        }
        SharedClassObject.findObject(Installer.class, true).restored();
        UsagesCounterProvider.UsagesCounter counter = new BlockerUsageCounterProvider().getUsageCounter("oss_check_update");
        // The last output line reads "<counter returned> <statistics enabled>", for example "true
        // false".
        System.out.println((counter != null) + " " + NbPreferences.root().node("org/netbeans/core").getBoolean("usageStatisticsEnabled", true));
        System.exit(0);
    }

    private static String blocker(String value, String... args) throws Exception {
        // Each call gets a new temporary user directory, so no preference carries over between
        // cases; the child runs with this JVM's java and class path.
        ProcessBuilder child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-Dnetbeans.user=" + Files.createTempDirectory("userdir-pl-").toFile(), "-Djava.awt.headless=true",
                "-cp", System.getProperty("java.class.path"), UsageTest.class.getName());
        child.command().addAll(Arrays.asList(args));
        if (value == null) {
            child.environment().remove(BlockerUsageCounterProvider.TURN_OFF_ENV_VARIABLE);
        } else {
            child.environment().put(BlockerUsageCounterProvider.TURN_OFF_ENV_VARIABLE, value);
        }
        Process process = child.redirectErrorStream(true).start();
        // All output, with errors merged in, is read before waitFor, so the child cannot block on
        // a full pipe; the last line is main's result.
        List<String> lines = new java.io.BufferedReader(new java.io.InputStreamReader(process.getInputStream())).lines().collect(java.util.stream.Collectors.toList());
        process.waitFor();
        return lines.get(lines.size() - 1);
    }

    @Test
    public void blockerTurnsCountingOffForAnyValueButFalseOrZero() throws Exception {
        // "1" yields a counter and switches statistics off. "FALSE", "0" and an unset variable
        // yield no counter and leave statistics on. With the variable unset, a user's earlier
        // switch-off stays off.
        assertEquals("true false", blocker("1"));
        assertEquals("false true", blocker("FALSE"));
        assertEquals("false true", blocker("0"));
        assertEquals("false true", blocker(null));
        assertEquals("false false", blocker(null, "off"));
    }

    @Test
    public void checkUpdateRunsAnExecutableScriptWithTheComponent() throws Exception {
        File dir = Files.createTempDirectory("pl").toFile();
        File log = new File(dir, "log");
        File script = new File(dir, "check_update.sh");
        Files.write(script.toPath(), ("#!/bin/sh\necho \"$@\" >> " + log + "\n").getBytes());
        System.setProperty("spro.check_update", script.getPath());
        CheckUpdateUsageCounterProvider provider = new CheckUpdateUsageCounterProvider();
        // The provider returns no counter while the script named by spro.check_update is not
        // executable, and returns one once it is.
        assertNull(provider.getUsageCounter("oss_check_update"));
        script.setExecutable(true);
        provider.getUsageCounter("oss_check_update").count("component", "feature", new HashMap<String, String>());
        // Counting "component" with "feature" must run the script so that it logs the line
        // "component-feature"; the log is polled because the script may run later.
        assertTrue(TestPrograms.waitFor(() -> log.isFile() && Files.readAllLines(log.toPath()).contains("component-feature")));
    }

    @Test
    public void directRequestSendsOncePerMonthFromTheSecondUseAndRetriesFailures() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("home").toString());
        List<String> requests = new CopyOnWriteArrayList<>();
        AtomicInteger status = new AtomicInteger(500);
        // Local HTTP server on a free port that records every request URI and answers, with no
        // body, with the status held in status, starting at 500.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(status.get(), -1);
            exchange.close();
        });
        proxy.start();
        try {
            Preferences core = NbPreferences.root().node("/org/netbeans/core");
            // Proxy settings in the core preferences route the counter's requests through this
            // server, which therefore sees the full request URLs checked below.
            core.put("proxyType", "2");
            core.put("proxyHttpHost", "127.0.0.1");
            core.put("proxyHttpPort", String.valueOf(proxy.getAddress().getPort()));
            UsagesCounterProvider.UsagesCounter counter = new DirectRequestUsageCounterProvider().getUsageCounter("oss_check_update");
            // A component name unique to this run keeps its token folder, check_update_<component>
            // in the user directory, empty at the start.
            String component = "direct" + System.nanoTime();
            File tokens = new File(System.getProperty("netbeans.user"), "check_update_" + component);
            Calendar today = Calendar.getInstance();
            // Month key: two-digit month, underscore, year, so month 3 gives "03_" followed by the
            // year.
            String month = String.format("%02d_%d", today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR));

            // The first use sends nothing and leaves a 01_<month> folder.
            counter.count(component, null, new HashMap<String, String>());
            assertTrue(TestPrograms.waitFor(() -> new File(tokens, "01_" + month).isDirectory()));
            // The second use sends one request, which gets 500, so after a short wait no
            // send_<month> folder has been written.
            counter.count(component, null, new HashMap<String, String>());
            assertTrue(TestPrograms.waitFor(() -> requests.size() == 1));
            Thread.sleep(300);
            assertFalse(new File(tokens, "send_" + month).exists());
            status.set(200);
            // With status 200, the third use retries and, on success, writes send_<month>; its
            // request carries the component and a SystemID parameter.
            counter.count(component, null, new HashMap<String, String>());
            assertTrue(TestPrograms.waitFor(() -> new File(tokens, "send_" + month).isDirectory()));
            assertTrue(requests.get(1), requests.get(1).startsWith("http://www.vendor.example/applink/index.jsp?"));
            assertTrue(requests.get(1), requests.get(1).contains("Components=" + component) && requests.get(1).contains("SystemID="));
            // Once send_<month> exists, a fourth use sends nothing more this month.
            counter.count(component, null, new HashMap<String, String>());
            Thread.sleep(1000);
            assertEquals(2, requests.size());
        } finally {
            proxy.stop(0);
        }
    }

    @Test
    public void brandingWritesItsPreferencesAndNamesTheVersion() throws Exception {
        // Restoring the branding installer turns off the welcome screen at startup, marks the
        // class view as opened and turns off the project folder warning; a UsagesCounterProvider
        // must then be found in the default lookup.
        SharedClassObject.findObject(com.oracle.tools.ide.projectless.branding.Installer.class, true).restored();
        assertFalse(NbPreferences.root().node("org/netbeans/modules/welcome").getBoolean("showOnStartup", true));
        assertTrue(NbPreferences.root().node("org/netbeans/modules/cnd/classview").getBoolean("ClassViewWasOpened", false));
        assertFalse(NbPreferences.root().node("com/sun/tools/ide/branding").getBoolean("projectfolderwarning", true));
        assertEquals("dbxtool_12.6", ComponentType.getVersion());
        assertNotNull(Lookup.getDefault().lookup(UsagesCounterProvider.class));
    }
}
