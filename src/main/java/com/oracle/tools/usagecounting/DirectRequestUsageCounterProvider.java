/*
 * Gathers a profile of the local machine and product and sends it to a web server as query
 * parameters of one HTTP GET, aiming for one send per calendar month for each component identity.
 * count queues the work on a background request processor. That work keeps marker directories
 * under the netbeans.user directory to skip the first use in a month and to record a successful
 * send, gathers data through getRequestInformation and its helpers, and then calls sendData.
 * sendData chooses a proxy from preferences or system properties before issuing the request. The
 * system ID is kept in a file under the user home, so repeated sends share it.
 */
package com.oracle.tools.usagecounting;

import com.sun.management.OperatingSystemMXBean;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.management.ManagementFactory;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.prefs.Preferences;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.ProxyHost;
import org.apache.commons.httpclient.methods.GetMethod;
import org.netbeans.modules.cnd.spi.utils.UsagesCounterProvider;
import org.netbeans.modules.cnd.utils.ComponentType;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironmentFactory;
import org.netbeans.modules.nativeexecution.api.HostInfo;
import org.netbeans.modules.nativeexecution.api.NativeProcessBuilder;
import org.netbeans.modules.nativeexecution.api.util.ConnectionManager;
import org.netbeans.modules.nativeexecution.api.util.HostInfoUtils;
import org.netbeans.modules.nativeexecution.api.util.ProcessUtils;
import org.openide.util.Exceptions;
import org.openide.util.NbPreferences;
import org.openide.util.RequestProcessor;

/**
 * Provider of Usage Counter module sends data directly to web server
 *
 */
public class DirectRequestUsageCounterProvider implements UsagesCounterProvider {

    /**
     * This is its own processor instance, separate from the one in CheckUpdateUsageCounterProvider
     * that carries the same name; posted work runs off the caller's thread.
     */
    private static final RequestProcessor OSS_USER_COUNT = new RequestProcessor("OSS check_update");  // NOI18N
    private static final String SYSTEM_ID_PARAMETER = "SystemID"; // NOI18N
    private static final String PLATFORM_PARAMETER = "Platform";  // NOI18N  
    private static final String PRODUCT_PARAMETER = "Product";  // NOI18N  
    private static final String OS_PARAMETER = "OS";  // NOI18N  
    private static final String CPU_PARAMETER = "CPU";  // NOI18N  
    private static final String RAM_PARAMETER = "RAM";  // NOI18N  
    private static final String REGISTRATION_PARAMETER = "Registration";  // NOI18N  
    private static final String TIME_ZONE_PARAMETER = "TZ";  // NOI18N  
    private static final String LOCALE_PARAMETER = "Locale";  // NOI18N 
    private static final String INTERNAL_USER_PARAMETER = "IU";  // NOI18N  
    private static final String PERIOD_PARAMETER = "Period";  // NOI18N  
    private static final String COMPONENTS_PARAMETER = "Components";  // NOI18N  
    private static final String JAVA_PARAMETER = "Java";  // NOI18N  
    /**
     * Marker paths: a directory for each identity, holding directories for each month; %2$02d pads
     * the month, so month 3 gives "01_03_" followed by the four-digit year.
     */
    private static final String USR_TOKEN_DIR_PATTERN = "%1$s/check_update_%2$s";// NOI18N
    private static final String USR_DIR1_PATTERN = "%1$s/01_%2$02d_%3$d"; // NOI18N
    private static final String USR_DIR2_PATTERN = "%1$s/02_%2$02d_%3$d"; // NOI18N
    private static final String USR_SEND_PATTERN = "%1$s/send_%2$02d_%3$d"; // NOI18N
    /**
     * The base URL already carries a query string, which is why sendData appends "&" before the
     * collected parameters.
     */
    private static final String SERVER_URL = "http://www.vendor.example/applink/index.jsp?SunDispatchService=UpdateNotificationService&SunDispatchSubService=UpdateNotificationService&SunDispatchVersion=1.0&SunDispatchType=REDIR";//NOI18N

    public DirectRequestUsageCounterProvider() {
    }

    @Override
    public UsagesCounter getUsageCounter(String usageProvider) {
        if ("oss_check_update".equals(usageProvider)) {   // NOI18N
            return new DirectRequestUsageCounter();
        }
        return null;
    }

    private static final class DirectRequestUsageCounter implements UsagesCounter {

        @Override
        public void count(String component, final String feature, final Map<String, String> additionalInformation) {
            // Same identity rule as the check_update counter, e.g. "cc" and "debug" give
            // "cc-debug"; the identity names the marker directory and is sent as Components.
            final String identity = feature == null ? component : component + CheckUpdateUsageCounterProvider.FEATURE_SEPARATOR + feature;
            OSS_USER_COUNT.post(new Runnable() {

                @Override
                public void run() {
                    Calendar today = Calendar.getInstance();
                    File usrTokenDir = new File(String.format(USR_TOKEN_DIR_PATTERN, System.getProperty("netbeans.user"), identity));  // NOI18N
                    // The result is not checked; the directory usually exists already after the
                    // first count for this identity.
                    usrTokenDir.mkdirs();
                    File usr1Dir = new File(String.format(USR_DIR1_PATTERN, usrTokenDir.getAbsolutePath(), today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR)));  // NOI18N
                    // mkdir returns true only when it creates the directory, so the first count in
                    // a month leaves the marker and stops; later counts in that month find it and
                    // go on.
                    if (usr1Dir.mkdir()) {// nothing is sent on the first use in a month
                        return;
                    }
                    Map<String, String> dataToSend = null;
                    try {
                        // A failure here leaves dataToSend null and only prints the trace, so
                        // nothing is sent for this count and the next count in the month tries
                        // again.
                        dataToSend = getRequestInformation(identity, additionalInformation);
                    } catch (IOException ex) {
                        Exceptions.printStackTrace(ex);
                    } catch (ConnectionManager.CancellationException ex) {
                        Exceptions.printStackTrace(ex);
                    }
                    if (dataToSend != null) {
                        File usr2Dir = new File(String.format(USR_DIR2_PATTERN, usrTokenDir.getAbsolutePath(), today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR)));  // NOI18N                            
                        File usrSend = new File(String.format(USR_SEND_PATTERN, usrTokenDir.getAbsolutePath(), today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR)));  // NOI18N
                        //send only once a month
                        if (usr2Dir.mkdir()) {
                            // A freshly created 02 marker means no send has been tried this month,
                            // so no send marker can exist yet.
                            sendData(dataToSend, usrSend);
                        } else {
                            // sendData makes the send marker only after a 2xx response, so a
                            // failed send is retried on each later count that month until one
                            // succeeds.
                            if (!usrSend.exists()) {
                                sendData(dataToSend, usrSend);
                            }
                        }
                    }
                }
            });

        }
    }

    public static String normalizeProxyHost(String proxyHost) {
        if (proxyHost.toLowerCase(Locale.US).startsWith("http://")) {
            return proxyHost.substring(7, proxyHost.length());
        } else {
            return proxyHost;
        }
    }

    /* get System proxy settings
     **/
    private static boolean isSystemProxyDetect() {
        String s = System.getProperty("netbeans.system_http_proxy"); //NOI18N
        return s != null;
    }

    /* get System proxy address
     **/
    private static String getSystemProxyHost() {
        String systemProxy = System.getProperty("netbeans.system_http_proxy"); //NOI18N
        if (systemProxy == null) {
            return ""; //NOI18N
        }
        int i = systemProxy.lastIndexOf(":");
        if (i > 0 && i < systemProxy.length() - 1) {
            return normalizeProxyHost(systemProxy.substring(0, i));
        }
        return "";//NOI18N
    }

    /* get System proxy port
     **/
    private static String getSystemProxyPort() {
        String systemProxy = System.getProperty("netbeans.system_http_proxy"); //NOI18N
        if (systemProxy == null) {
            return ""; //NOI18N
        }
        int i = systemProxy.lastIndexOf(":");
        if (i > 0 && i < systemProxy.length() - 1) {
            String p = systemProxy.substring(i + 1);
            // The part after the last colon is cut at its first slash, so "proxy:8080/" gives
            // "8080".
            if (p.indexOf('/') >= 0) {
                p = p.substring(0, p.indexOf('/'));
            }
            return p;
        }
        return "";//NOI18N
    }

    private static void sendData(Map<String, String> data, File usrSend) {
        HttpClient client = new HttpClient();
        // Six-second limit on opening the connection.
        client.getHttpConnectionManager().getParams().setConnectionTimeout(6000);
        // The collected data decides this: an internal user gets a fixed proxy on port 80, and the
        // IDE proxy preferences are not read.
        if ("true".equals(data.get(INTERNAL_USER_PARAMETER))) { //NOI18N
            client.getHostConfiguration().setProxy("www-proxy.us.vendor.example", 80);
        } else {
            Preferences p = NbPreferences.root().node("/org/netbeans/core"); //NOI18N
            // proxyType "1" selects the system proxy; any other value, including the "-1" default
            // when the key is unset, uses the manually entered host and port.
            if (p.get("proxyType", "-1").equals("1")) {//NOI18N
                if (isSystemProxyDetect()) {
                    if (getSystemProxyPort().length() > 0) {
                        // The port text must parse as an int here; without a port, only the host
                        // is set.
                        client.getHostConfiguration().setProxy(getSystemProxyHost(), Integer.parseInt(getSystemProxyPort()));
                    } else {
                        client.getHostConfiguration().setProxyHost(new ProxyHost(getSystemProxyHost()));
                    }
                }
            } else {
                String proxyHost = p.get("proxyHttpHost", null); //NOI18N
                // An unset port reads as -1, which selects the host-only form below; a stored port
                // must otherwise be numeric.
                int proxyPort = Integer.parseInt(p.get("proxyHttpPort", "-1")); //NOI18N
                if (proxyHost != null) {
                    if (proxyPort != -1) {
                        client.getHostConfiguration().setProxy(proxyHost, proxyPort);
                    } else {
                        client.getHostConfiguration().setProxyHost(new ProxyHost(proxyHost));
                    }
                }
            }
        }
        StringBuilder parameters = new StringBuilder();
        parameters.append(SERVER_URL);
        parameters.append("&");
        try {
            // Each key and value is URL-encoded as UTF-8 and followed by "&", so the URL ends with
            // a trailing "&"; e.g. OS "Linux x" adds "OS=Linux+x&".
            for (Map.Entry<String, String> entry : data.entrySet()) {
                parameters.append(URLEncoder.encode(entry.getKey(), "UTF-8")); //NOI18N
                parameters.append("="); //NOI18N
                parameters.append(URLEncoder.encode(entry.getValue(), "UTF-8")); //NOI18N
                parameters.append("&"); //NOI18N
            }

        } catch (Exception e) {
            //every parameter had to be encoded, but if somthing is wrong we use default
            parameters = new StringBuilder(SERVER_URL);
        }

        HttpMethod method = new GetMethod(parameters.toString());
        method.setFollowRedirects(true);
        // The code stays 0 when execution throws, which fails the 2xx test below, so no send
        // marker is made.
        int responseCode = 0;
        try {
            responseCode = client.executeMethod(method);
            // Reading the body drains the response before the connection is released.
            method.getResponseBodyAsString();
        } catch (Exception e) {
        }
        method.releaseConnection();
        // Creating the send marker is the only record of success; the send check in count relies
        // on it.
        if (responseCode >= 200 && responseCode < 300) {
            usrSend.mkdir();
        }
    }

    private static Map<String, String> getRequestInformation(String identity, Map<String, String> additionalInformation) throws IOException, ConnectionManager.CancellationException {
        // The caller's entries are copied first, so any fixed key put below overwrites a caller
        // entry with the same name.
        Map<String, String> result = new HashMap<String, String>(additionalInformation);
        HostInfo hostInfo = HostInfoUtils.getHostInfo(ExecutionEnvironmentFactory.getLocal());

        result.put(SYSTEM_ID_PARAMETER, getSystemID());
        result.put(PLATFORM_PARAMETER, getPlatform(hostInfo));
        result.put(PRODUCT_PARAMETER, getProductVersion());
        result.put(OS_PARAMETER, getOS(hostInfo));
        result.put(CPU_PARAMETER, getCPU(hostInfo));
        result.put(RAM_PARAMETER, getRAMAmount());
        result.put(REGISTRATION_PARAMETER, "NOT REGISTERED");
        result.put(TIME_ZONE_PARAMETER, getTimeZone());
        result.put(LOCALE_PARAMETER, getLocale());
        // Stored as "true" or "false"; sendData reads this entry back to choose the fixed proxy.
        result.put(INTERNAL_USER_PARAMETER, String.valueOf(isInternalUser(hostInfo)));
        result.put(PERIOD_PARAMETER, getPeriod());
        result.put(COMPONENTS_PARAMETER, identity);
        // Version and vendor joined by one space.
        result.put(JAVA_PARAMETER, System.getProperty("java.version") + " " + System.getProperty("java.vendor"));//NOI18N
        return result;
    }

    private static String getPlatform(HostInfo hostInfo) {
        // Linux maps to "intel-Linux" whatever the CPU. A SunOS host whose CPU family is neither
        // X86 nor SPARC falls through to default and gets the OS family's cname.
        switch (hostInfo.getOSFamily()) {
            case LINUX:
                return "intel-Linux";
            case SUNOS:
                if (hostInfo.getCpuFamily().equals(HostInfo.CpuFamily.X86)) {
                    return "intel-S2";
                } else if (hostInfo.getCpuFamily().equals(HostInfo.CpuFamily.SPARC)) {
                    return "sparc-S2";
                }
            default:
                return hostInfo.getOSFamily().cname();
        }

    }

    private static String getSystemID() {
        // The ID lives on the first line of this file; the parent directories are created up front
        // so that a later write can succeed.
        File uuidFile = new File(System.getProperty("user.home"), ".oracledevstudio/user_uid/uid");//NOI18N
        uuidFile.getParentFile().mkdirs();
        if (uuidFile.canRead()) {
            String uuid = readFirstLine(uuidFile);
            // readFirstLine gives null for an empty or failing file, which leads to a new random
            // ID.
            if (uuid != null) {
                return uuid;
            }
        }
        //generate UUID
        String uuid = UUID.randomUUID().toString();
        // A new ID is written only when the file is missing. An existing but unreadable or empty
        // file is never overwritten, so each call then returns a different ID.
        if (!uuidFile.exists()) {
            uuidFile.getParentFile().mkdirs();
            BufferedWriter bw = null;
            try {
                FileOutputStream fs = new FileOutputStream(uuidFile);
                bw = new BufferedWriter(new OutputStreamWriter(fs));
                bw.write(uuid);

            } catch (Exception e) {
            } finally {
                if (bw != null) {
                    try {
                        bw.close();
                    } catch (IOException e) {
                    }
                }
            }
            // Write errors are swallowed, and the generated ID is returned whether or not it was
            // stored.
            return uuid;
        } else {
            return uuid;
        }
    }

    private static String getTimeZone() {
        // "zzz" gives the short time zone name, e.g. "CET".
        SimpleDateFormat sdf = new SimpleDateFormat("zzz");
        return sdf.format(new Date());
    }

    private static String getLocale() {
        // Language and country joined by "_", e.g. "en_US"; an empty country leaves "en_".
        return Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
    }

    private static String getProductVersion() {
        String version = ComponentType.getVersion();
        // Falls back to a fixed label when no version is known.
        if (version == null || version.isEmpty()) {
            version = "OSS Dev";
        }
        return version; // NOI18N
    }

    private static String getCPU(HostInfo hostInfo) {
//  to get CPU name correctly we call
//  $ /usr/sbin/psrinfo -vp
//  The physical processor has 1 virtual processor (0)
//   x86 (AuthenticAMD 50 SYM-UNION_E1-6180SE 50) family 16 model 4 step 3 clock 2500 MHz
//    AMD Opteron(tm) Processor 6180 SE

//    core2 gives 
//$ /usr/sbin/psrinfo -vp
//The physical processor has 2 cores and 2 virtual processors (0-3)
//  The core has 2 virtual processors (0 1)
//  The core has 2 virtual processors (2 3)
//    x86 (GenuineIntel 6F4 family 6 model 15 step 4 clock 2666 MHz)
//      Genuine Intel(r) CPU                  T7200  @ 2.00GHz
//The physical processor has 2 cores and 2 virtual processors (4-7)
//  The core has 2 virtual processors (4 5)
//  The core has 2 virtual processors (6 7)
//    x86 (GenuineIntel 6F4 family 6 model 15 step 4 clock 2666 MHz)


        switch (hostInfo.getOSFamily()) {
            // Linux reads /proc/cpuinfo and returns after a match. If no "model name" line is
            // found or reading fails, it breaks out to the psrinfo run below, as SunOS always
            // does. Other families return the CPU family name.
            case LINUX:
                BufferedReader br = null;
                try {
                    FileInputStream fs = new FileInputStream("/proc/cpuinfo");//NOI18N
                    br = new BufferedReader(new InputStreamReader(fs));
                    String line;
                    while ((line = br.readLine()) != null) {
                        if (line.startsWith("model name")) { //NOI18N
                            // The text after the first colon is kept, e.g. "model name : Intel X"
                            // gives "Intel X"; a name holding another colon is cut there.
                            return line.split(":")[1].trim();
                        }//NOI18N
                    }
                } catch (Exception e) {
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                        }
                    }
                }
                break;
            case SUNOS:
                break;
            default:

                return hostInfo.getCpuFamily().toString();
        }
        // A line's indent is its length minus its trimmed length. At the first drop in indent, the
        // previous, deeper line is returned; in the second sample that is the "Genuine Intel(r)
        // CPU" line.
        ProcessUtils.ExitStatus status = ProcessUtils.execute(NativeProcessBuilder.newLocalProcessBuilder().setExecutable("/usr/sbin/psrinfo").setArguments("-vp"));//NOI18N
        if (status.isOK()) {
            String prevField = "UNKNOWN";//NOI18N
            int offset = 0;
            int prevOffset = 0;
            for (String field : status.getOutputString().split("\n")) {//NOI18N
                offset = field.length() - field.trim().length();
                if (prevOffset > offset) {
                    return prevField.trim();
                }
                prevField = field;
                prevOffset = offset;
            }
        }
        // Output with no drop in indent, such as the first sample, ends the loop, and the CPU
        // family is returned instead.
        return hostInfo.getCpuFamily().toString();
    }

    private static String getRAMAmount() {
        OperatingSystemMXBean bean = (OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean();
        // Bytes are divided down to whole mebibytes, e.g. 8589934592 bytes gives "8192 Mb".
        return String.valueOf(bean.getTotalPhysicalMemorySize() / 1024 / 1024) + " Mb";//NOI18N
    }

    private static String getOS(HostInfo hostInfo) {
        switch (hostInfo.getOSFamily()) {
            case LINUX:
                // On Linux the one-line description from lsb_release is used; SunOS takes the
                // first line of /etc/release.
                ProcessUtils.ExitStatus status = ProcessUtils.execute(NativeProcessBuilder.newLocalProcessBuilder().setExecutable("/usr/bin/lsb_release").setArguments("-sd"));//NOI18N
                if (status.isOK()) {
                    return status.getOutputString().trim();
                }
                break;
            case SUNOS:
                String str = readFirstLine(new File("/etc/release"));//NOI18N
                if (str != null) {
                    return str;
                }
                break;
        }
        // Used for other OS families and whenever the commands above fail: OS name, version and
        // bitness, joined by spaces.
        return hostInfo.getOS().getName() + " " + hostInfo.getOS().getVersion() + " " + hostInfo.getOS().getBitness().toString();
    }

    private static String getPeriod() {
        // Both sides of the colon are today's date, so the reported period spans a single day.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");//NOI18N
        Date today = new Date();
        StringBuilder sb = new StringBuilder();
        sb.append(formatter.format(today));
        sb.append(":");//NOI18N
        sb.append(formatter.format(today));
        return sb.toString();
    }

    private static boolean isInternalUser(HostInfo hostInfo) {
        boolean result;
        try {

            // The canonical host name is lowercased and then matched against a fixed set of domain
            // suffixes.
            String hostName = InetAddress.getLocalHost().getCanonicalHostName().toLowerCase();
            result = hostName.contains(".vendor.example") || hostName.contains(".vendorcorp.example") || hostName.contains(".vendorlegacy.example");

            if (!result) {
                // Only a name without a dot is looked up again, by running nslookup on localhost.
                // OS families other than Linux and SunOS skip the lookup and stay false.
                if (!hostName.contains(".")) {
                    String nslookup = null;
                    switch (hostInfo.getOSFamily()) {
                        case LINUX:
                            nslookup = "/usr/bin/nslookup";//NOI18N
                            break;
                        case SUNOS:
                            nslookup = "/usr/sbin/nslookup";//NOI18N
                            break;
                    }
                    if (nslookup != null) {
                        ProcessUtils.ExitStatus status = ProcessUtils.execute(NativeProcessBuilder.newLocalProcessBuilder().setExecutable(nslookup).setArguments("localhost"));//NOI18N
                        if (status.isOK()) {
                            String nslookUpUrls = status.getOutputString();
                            for (String nslookupUrl : nslookUpUrls.split("\n")) {//NOI18N
                                // Each output line is tested for the same suffixes, and the loop
                                // stops at the first match so that later lines can't reset the
                                // result.
                                result = nslookupUrl.contains(".vendor.example") || nslookupUrl.contains(".vendorcorp.example") || nslookupUrl.contains(".vendorlegacy.example");//NOI18N
                                if (result) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        } catch (UnknownHostException e) {
            // A host name that cannot be resolved counts as not internal.
            result = false;
        }
        return result;
    }

    private static String readFirstLine(File file) {
        BufferedReader br = null;
        try {
            FileInputStream fs = new FileInputStream(file);
            br = new BufferedReader(new InputStreamReader(fs));
            // An empty file makes readLine return null, and trim on it throws; that is caught, so
            // the method gives null, as it does when the file cannot be opened.
            return br.readLine().trim();

        } catch (Exception ex) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }
        return null;

    }
}
