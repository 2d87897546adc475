/*
 * Encodes a process as a URI: the process scheme, the host as authority, the PID as a //-prefixed
 * path, and optional exec and filter fields in the fragment. It reads those parts back using
 * BinaryUtils' fragment helpers, so the same field:value format and parsing rules apply.
 */
package com.oracle.tools.ide.projectless.utils;

import java.net.URI;
import java.net.URISyntaxException;

import org.openide.util.Exceptions;

public final class ProcessUtils {
    
    public static final String PROCESS_SCHEME = "process";
    public static final String PROCESS_FILTER_FRAGMENT = "filter";
    public static final String PROCESS_EXEC_FRAGMENT = "exec";
    
    private ProcessUtils(){}
    
    public static URI toURI(String host, long pid, String filter, String executablePath) {
        try {
            URI processURI = new URI(PROCESS_SCHEME, host, BinaryUtils.REL_PATH_PREFIX + pid, null, "");
            if (executablePath != null) {
                processURI = BinaryUtils.addAdditionalInfo(processURI, PROCESS_EXEC_FRAGMENT, executablePath);
            }
            if (filter != null) {
                processURI = BinaryUtils.addAdditionalInfo(processURI, PROCESS_FILTER_FRAGMENT, filter);
            }
            return processURI;
        } catch (URISyntaxException ex) {
            Exceptions.printStackTrace(ex);
        }
        return null;
    }
    
    public static URI toURI(String pid) {
        // Throws NumberFormatException if pid is not a decimal number.
        return toURI(BinaryUtils.LOCALHOST, Long.parseLong(pid), null, null);
    }
    
    public static boolean isProcess(URI process) {
        return process.getScheme().equals(PROCESS_SCHEME);
    }
    
    public static String getFilter(URI process) {
        return BinaryUtils.extractAdditionalInfo(process, PROCESS_FILTER_FRAGMENT);
    }
    
    public static String getExecutable(URI process) {
        return BinaryUtils.extractAdditionalInfo(process, PROCESS_EXEC_FRAGMENT);
    }
    
    /**
     * Strips the // prefix and parses the rest as an int, so //42 gives 42.
     */
    public static int getPID(URI process) {
        return Integer.parseInt(process.getPath().replace(BinaryUtils.REL_PATH_PREFIX, ""));
    }
    
    public static Process parseURI(URI uri) {
        // The PID is read from the path, as getPID does, so URIs built by toURI parse here.
        final int pid = getPID(uri);
        final String host = (uri.getAuthority() != null?uri.getAuthority():BinaryUtils.LOCALHOST);
        return new Process() {

            @Override
            public int getPID() {
                return pid;
            }

            @Override
            public String getHost() {
                return host;
            }
        };
    }

}
