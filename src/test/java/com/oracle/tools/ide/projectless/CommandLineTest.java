/*
 * Drives the module's command-line options through NetBeans CommandLine. It also covers the older
 * start-up path, which reads the PL_COMMAND_LINE_DEBUG and PL_COMMAND_LINE_COREFILE system
 * properties when the module installer's restored method runs. Successful calls are wrapped in
 * DebugTest.request to obtain the resulting debugger session, and wrong ones must throw
 * CommandException with an exact exit code. After each test, stop kills the process the attach
 * test started and clears both properties.
 */
package com.oracle.tools.ide.projectless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.oracle.tools.ide.projectless.api.TargetManager;
import com.oracle.tools.ide.projectless.impl.ProjectLessImplModuleInstaller;
import com.oracle.tools.ide.projectless.utils.BinaryUtils;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.netbeans.api.sendopts.CommandException;
import org.netbeans.api.sendopts.CommandLine;
import org.netbeans.modules.cnd.debugger.common2.debugger.NativeSession;
import org.openide.util.SharedClassObject;

/**
 * The debugging options of the command line and the start-up properties of the older path.
 */
public class CommandLineTest {

    private Process process;

    @After
    public void stop() {
        if (process != null) {
            process.destroyForcibly();
        }
        System.clearProperty("PL_COMMAND_LINE_DEBUG");
        System.clearProperty("PL_COMMAND_LINE_COREFILE");
    }

    /**
     * Rethrows a CommandException as AssertionError, because the Runnable handed to request cannot
     * throw checked exceptions.
     */
    private static NativeSession process(String... args) throws Exception {
        return DebugTest.request(() -> {
            try {
                CommandLine.getDefault().process(args);
            } catch (CommandException ex) {
                throw new AssertionError(ex);
            }
        });
    }

    /**
     * Passes only when processing throws CommandException with exactly this exit code; on a
     * mismatch the exception's message is shown. A normal return fails the test with the joined
     * arguments.
     */
    private static void assertExitCode(int code, String... args) {
        try {
            CommandLine.getDefault().process(args);
            fail("no error for " + String.join(" ", args));
        } catch (CommandException ex) {
            assertEquals(ex.getLocalizedMessage(), code, ex.getExitCode());
        }
    }

    @Test
    public void wrongOptionsEndWithTheirExitCodes() {
        // Expects 3 for a binary that does not exist, and 2 both for an empty quoted binary name
        // and for a missing core file. Expects 1 for combining attach with corefile, and for
        // combining the two debug-binary options.
        assertExitCode(3, "--debug-binary=/no/such/file");
        assertExitCode(2, "--debug-binary=''");
        assertExitCode(1, "--attach=1", "--corefile=x");
        assertExitCode(1, "--debug-binary=/bin/true", "--run-debug-binary=/bin/true");
        assertExitCode(2, "--corefile=/no/such/core");
    }

    @Test
    public void binaryProcessAndCoreOptionsReachTheDebugger() throws Exception {
        File program = TestPrograms.compile("optioned", TestPrograms.HELLO);
        TestPrograms.useOutputWindow(TargetManager.getTarget(BinaryUtils.toURI(program.getPath())), "");
        // Text after the path in the option value becomes the program's arguments, which the
        // session reports with a trailing space.
        NativeSession load = process("--debug-binary=" + program.getPath() + " world");
        assertEquals("load " + program.getPath() + " world ", load.getAction() + " " + load.getTarget() + " " + load.getArguments());
        assertEquals("run", process("--run-debug-binary=" + program.getPath() + " world").getAction());

        process = new ProcessBuilder(program.getPath(), "x", "600").start();
        Thread.sleep(1100); // the host's process list is read again once it is a second old
        NativeSession attach = process("--debug=" + process.pid());
        assertEquals("attach " + process.pid() + " " + program.getPath(), attach.getAction() + " " + attach.getPid() + " " + attach.getTarget());

        // gcore names the file "a core.<pid>", with a space, in the program's folder. Given only
        // that name and the folder, the session must report the full path.
        TestPrograms.run(program.getParentFile(), "gcore", "-o", "a core", String.valueOf(process.pid()));
        File core = new File(program.getParentFile(), "a core." + process.pid());
        NativeSession opened = DebugTest.request(() -> {
            try { // a path relative to the caller's folder
                CommandLine.getDefault().process(new String[] {"--corefile=" + core.getName()}, System.in, System.out, System.err, core.getParentFile());
            } catch (CommandException ex) {
                throw new AssertionError(ex);
            }
        });
        assertEquals("core " + core.getPath(), opened.getAction() + " " + opened.getCorefile());
    }

    @Test
    public void startupCorefilePropertyWithOrWithoutItsBinary() throws Exception {
        File program = TestPrograms.compile("started", TestPrograms.HELLO);
        TestPrograms.useOutputWindow(TargetManager.getTarget(BinaryUtils.toURI(program.getPath())), "");
        File core = new File(program.getParentFile(), "core.1");
        System.setProperty("PL_COMMAND_LINE_DEBUG", program.getPath());
        System.setProperty("PL_COMMAND_LINE_COREFILE", core.getPath());
        // With both properties set, restored must open a core session with the program as target
        // and the given core file.
        NativeSession session = DebugTest.request(() -> SharedClassObject.findObject(ProjectLessImplModuleInstaller.class, true).restored());
        assertEquals("core " + program.getPath() + " " + core.getPath(), session.getAction() + " " + session.getTarget() + " " + session.getCorefile());
        // Clearing the debug property leaves only the core file, whose path contains a space.
        // restored must still open a core session for it without any binary.
        System.clearProperty("PL_COMMAND_LINE_DEBUG");
        System.setProperty("PL_COMMAND_LINE_COREFILE", program.getParent() + "/a core.2");
        session = DebugTest.request(() -> SharedClassObject.findObject(ProjectLessImplModuleInstaller.class, true).restored());
        assertEquals("core " + program.getParent() + "/a core.2", session.getAction() + " " + session.getCorefile());
    }
}
