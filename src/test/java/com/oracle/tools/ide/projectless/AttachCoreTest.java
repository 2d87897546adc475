/*
 * Starts a compiled test program as a real process and drives the debugger's attach and core-file
 * actions, which are looked up from the default lookup. DebugTest.request waits for the session
 * each call creates. The attach test also checks how a process target follows the program's PID
 * across restarts. The core test first dumps the running process with gcore and then debugs the
 * core with and without the executable. After each test, stop kills the process that start last
 * recorded.
 */
package com.oracle.tools.ide.projectless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.oracle.tools.ide.projectless.api.ProcessArtifact;
import com.oracle.tools.ide.projectless.api.Target;
import com.oracle.tools.ide.projectless.api.TargetManager;
import com.oracle.tools.ide.projectless.debug.impl.DebugConfigurationImpl;
import com.oracle.tools.ide.projectless.debug.utils.CorefileUtils;
import com.oracle.tools.ide.projectless.utils.BinaryUtils;
import com.oracle.tools.ide.projectless.utils.ProcessUtils;
import java.io.File;
import java.net.URI;
import org.junit.After;
import org.junit.Test;
import org.netbeans.modules.cnd.debugger.common2.debugger.NativeSession;
import org.netbeans.modules.cnd.debugger.common2.debugger.api.EngineTypeManager;
import org.netbeans.modules.cnd.debugger.common2.debugger.spi.UserAttachAction;
import org.netbeans.modules.cnd.debugger.common2.debugger.spi.UserDebugCoreAction;
import org.openide.util.Lookup;

/**
 * Attaching to a running process and debugging a core file, through the debugger SPIs the module
 * implements.
 */
public class AttachCoreTest {

    /**
     * Holds only the last process started. Each call to start overwrites it, so an earlier process
     * must be killed inside the test itself.
     */
    private Process process;

    @After
    public void stop() {
        if (process != null) {
            process.destroyForcibly();
        }
    }

    private Process start(File program) throws Exception {
        // Passes "x" and "600" to the program. The tests rely on the process still running when
        // they attach to it or dump it.
        process = new ProcessBuilder(program.getPath(), "x", "600").start();
        return process;
    }

    @Test
    public void attachesToRunningProcessAndRebindsToItsNextRun() throws Exception {
        File program = TestPrograms.compile("attached", TestPrograms.HELLO);
        long pid = start(program).pid();
        NativeSession session = DebugTest.request(() -> Lookup.getDefault().lookup(UserAttachAction.class)
                .attach("localhost", String.valueOf(pid), EngineTypeManager.getEngineTypeByID("gdb"), null));
        assertEquals("attach", session.getAction());
        assertEquals(pid, session.getPid());
        assertEquals(program.getPath(), session.getTarget());

        // A target made from the PID alone starts without the program's path and gets its display
        // name later. The test therefore polls for "<path> (PID <pid>)" and then reads the name
        // several more times to check that it keeps that value.
        Target bare = TargetManager.getTarget(ProcessUtils.toURI(String.valueOf(pid))); // as --debug=<pid> gives
        String named = program.getPath() + " (PID " + pid + ")";
        assertTrue(bare.getDisplayName(), TestPrograms.waitFor(() -> bare.getDisplayName().equals(named)));
        for (int i = 0; i < 5; i++) {
            assertEquals(named, bare.getDisplayName()); // the name found in the background stays
        }

        Target target = TargetManager.getTarget(ProcessUtils.toURI("localhost", pid, null, program.getPath()));
        ProcessArtifact artifact = target.getLookup().lookup(ProcessArtifact.class);
        // Killing and restarting the program gives a new PID. getPID(true) must return that PID,
        // and the URI built with it must map to the very same target object. Once that process is
        // killed too, updatePID must report false.
        process.destroyForcibly().waitFor();
        long next = start(program).pid();
        assertEquals(next, artifact.getPID(true));
        assertSame(target, TargetManager.getTarget(ProcessUtils.toURI("localhost", next, null, program.getPath())));
        process.destroyForcibly().waitFor();
        assertFalse(artifact.updatePID());
    }

    @Test
    public void debugsCoreFileWithAndWithoutItsExecutable() throws Exception {
        File program = TestPrograms.compile("dumped", TestPrograms.HELLO);
        long pid = start(program).pid();
        // With -o core, gcore writes core.<pid> into the program's folder, which is the path
        // checked on the next lines.
        TestPrograms.run(program.getParentFile(), "gcore", "-o", "core", String.valueOf(pid));
        File core = new File(program.getParentFile(), "core." + pid);
        assertTrue(core.isFile());
        // Prepares the output window of the target for the executable with the core attached
        // before the first debugCore call uses that pair.
        TestPrograms.useOutputWindow(TargetManager.getTarget(CorefileUtils.addCorefileInfo(BinaryUtils.toURI(program.getPath()), core.getPath())), "");
        UserDebugCoreAction action = Lookup.getDefault().lookup(UserDebugCoreAction.class);
        NativeSession session = DebugTest.request(() -> action.debugCore("localhost", core.getPath(), program.getPath(), EngineTypeManager.getEngineTypeByID("gdb")));
        assertEquals("core", session.getAction());
        assertEquals(core.getPath(), session.getCorefile());
        assertEquals(program.getPath(), session.getTarget());

        // With a null executable the session must still open the core. The target for the bare
        // corefile URI is expected to carry "dbx" as its engine option, and the session must have
        // a run directory.
        NativeSession alone = DebugTest.request(() -> action.debugCore("localhost", core.getPath(), null, EngineTypeManager.getEngineTypeByID("gdb")));
        assertEquals("core", alone.getAction());
        assertEquals(core.getPath(), alone.getCorefile());
        Target target = TargetManager.getTarget(new URI("corefile://localhost" + core.getPath()));
        assertEquals("dbx", target.getLookup().lookup(DebugConfigurationImpl.class).getOption("engine").getValue().toString());
        assertNotNull(alone.getRunDir());
    }
}
