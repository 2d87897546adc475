/*
 * Replacement for the dlight process list library: the processes of a host at one moment.
 */
package com.sun.tools.dlight.processlist.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import org.netbeans.modules.cnd.utils.CndPathUtilities;

public final class ProcessList {

    private final Map<Integer, ProcessInfo> processes;

    ProcessList(Map<Integer, ProcessInfo> processes) {
        this.processes = processes;
    }

    public ProcessInfo getInfo(int pid) {
        return processes.get(pid);
    }

    /** PIDs of the processes running the executable at this path. */
    public Collection<Integer> getExecutablePIDs(String path) {
        Collection<Integer> result = new ArrayList<>();
        for (ProcessInfo info : processes.values()) {
            if (path != null && path.equals(info.getExecutable())) {
                result.add(info.getPID());
            }
        }
        return result;
    }

    /** PIDs of the processes whose command name or executable's base name is this name. */
    public Collection<Integer> getPIDs(String name) {
        Collection<Integer> result = new ArrayList<>();
        for (ProcessInfo info : processes.values()) {
            if (name != null && (name.equals(info.getName()) || name.equals(CndPathUtilities.getBaseName(info.getExecutable())))) {
                result.add(info.getPID());
            }
        }
        return result;
    }
}
