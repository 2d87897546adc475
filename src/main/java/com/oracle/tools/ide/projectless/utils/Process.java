/*
 * Minimal view of a process, its PID and host, built by ProcessUtils.parseURI.
 */
package com.oracle.tools.ide.projectless.utils;

public interface Process {
    
    public int getPID();
    public String getHost();

}
