/*
 * Stand-in for the IDE's C/C++ debugger: it starts no debugger. It keeps a NativeSession per
 * request and prints one line per request naming what was asked for (engine, executable,
 * arguments, run folder, PID, core file, host, and whether it loads, runs, steps, attaches or
 * opens a core).
 */
package org.netbeans.modules.cnd.debugger.common2.debugger;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.List;
import org.netbeans.modules.cnd.debugger.common2.debugger.debugtarget.DebugTarget;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.windows.InputOutput;

public final class NativeDebuggerManager {

    private static final NativeDebuggerManager DEFAULT = new NativeDebuggerManager();
    private static final int STEP_ACTION = 2;

    private final List<NativeSession> sessions = new ArrayList<>();
    private int action;

    private NativeDebuggerManager() {
    }

    public static NativeDebuggerManager get() {
        return DEFAULT;
    }

    public static void error(String message) {
        System.err.println("debugger error: " + message); // NOI18N
        if (!GraphicsEnvironment.isHeadless()) {
            DialogDisplayer.getDefault().notifyLater(new NotifyDescriptor.Message(message, NotifyDescriptor.ERROR_MESSAGE));
        }
    }

    /** The sessions; an attach session ends when its process is gone. */
    public synchronized NativeSession[] getSessions() {
        sessions.removeIf(s -> "attach".equals(s.getAction()) && !ProcessHandle.of(s.getPid()).isPresent()); // NOI18N
        return sessions.toArray(new NativeSession[0]);
    }

    public synchronized NativeSession currentNativeDebugger() {
        return sessions.isEmpty() ? null : sessions.get(sessions.size() - 1);
    }

    public synchronized void setAction(int action) {
        this.action = action;
    }

    public void debugTarget(DebugTarget target, boolean run, boolean use32Bit) {
        debugTarget(target, run, use32Bit, null);
    }

    public synchronized void debugTarget(DebugTarget target, boolean run, boolean use32Bit, InputOutput io) {
        start(action == STEP_ACTION ? "step" : run ? "run" : "load", target); // NOI18N
    }

    public synchronized void debugCore(DebugTarget target) {
        start("core", target); // NOI18N
    }

    public synchronized void attach(DebugTarget target) {
        start("attach", target); // NOI18N
    }

    private void start(String what, DebugTarget target) {
        action = 0;
        NativeSession session = new NativeSession(what, target);
        sessions.add(session);
        System.out.println(session);
    }
}
