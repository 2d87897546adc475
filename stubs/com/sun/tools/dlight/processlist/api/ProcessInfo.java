/*
 * Replacement for the dlight process list library: one process of the list.
 */
package com.sun.tools.dlight.processlist.api;

public final class ProcessInfo {

    private final int pid;
    private final String name;
    private final String executable;

    ProcessInfo(int pid, String name, String executable) {
        this.pid = pid;
        this.name = name;
        this.executable = executable;
    }

    public int getPID() {
        return pid;
    }

    public String getName() {
        return name;
    }

    /** The executable's path where the host tells it, else the command name. */
    public String getExecutable() {
        return executable.isEmpty() ? name : executable;
    }
}
