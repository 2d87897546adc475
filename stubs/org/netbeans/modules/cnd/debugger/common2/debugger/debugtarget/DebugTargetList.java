/*
 * Stand-in for the IDE debugger's list of debug targets: it keeps the records and writes their
 * executables and arguments to a user-folder file.
 */
package org.netbeans.modules.cnd.debugger.common2.debugger.debugtarget;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import org.netbeans.modules.cnd.debugger.common2.utils.UserdirFile;

public final class DebugTargetList {

    private final List<DebugTarget> records = new ArrayList<>();

    public DebugTargetList(int version) {
    }

    public synchronized Object getRecordAt(int index) {
        return index < records.size() ? records.get(index) : null;
    }

    public synchronized void addRecord(DebugTarget target) {
        records.remove(target);
        records.add(0, target);
    }

    public synchronized void save(UserdirFile file) {
        File out = file.getFile();
        out.getParentFile().mkdirs();
        try (PrintWriter writer = new PrintWriter(out, "UTF-8")) { // NOI18N
            for (DebugTarget target : records) {
                writer.println(target.getExecutable() + " " + target.getUnparsedArgs()); // NOI18N
            }
        } catch (IOException ex) {
            ex.printStackTrace(System.err);
        }
    }
}
