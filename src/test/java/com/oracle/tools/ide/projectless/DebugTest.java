/*
 * Covers debugging of executable targets. target builds a target from a local command line and the
 * program's folder and prepares its output window. request, which the other test classes reuse,
 * runs an action and returns the newest session once the debugger manager lists more than before.
 * The tests cover load, run and step requests, the recent-debug toolbar button, the engine list
 * and choice by producer, a profile's debug command taking precedence over the run settings,
 * saving and loading debug settings, and run arguments changed in the debugger reaching the run
 * configuration.
 */
package com.oracle.tools.ide.projectless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.oracle.tools.ide.projectless.api.CompilationUnitProducer;
import com.oracle.tools.ide.projectless.api.Target;
import com.oracle.tools.ide.projectless.api.TargetManager;
import com.oracle.tools.ide.projectless.api.persistence.Loader;
import com.oracle.tools.ide.projectless.api.persistence.Saver;
import com.oracle.tools.ide.projectless.api.run.RunConfiguration;
import com.oracle.tools.ide.projectless.debug.api.DebugExecutor;
import com.oracle.tools.ide.projectless.debug.impl.DebugConfigurationImpl;
import com.oracle.tools.ide.projectless.debug.impl.api.DebuggerConfigurationPL;
import com.oracle.tools.ide.projectless.debug.impl.api.DebuggerEnginePL;
import com.oracle.tools.ide.projectless.debug.impl.api.DebuggerEngineProvider;
import com.oracle.tools.ide.projectless.debug.impl.utils.DebuggerCommonIntegrationUtils;
import com.oracle.tools.ide.projectless.utils.Binary;
import com.oracle.tools.ide.projectless.utils.BinaryUtils;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import com.oracle.tools.ide.projectless.debug.impl.history.DebugRecentAction;
import javax.swing.JButton;
import org.openide.util.actions.SystemAction;
import org.netbeans.modules.cnd.debugger.common2.debugger.NativeDebuggerManager;
import org.netbeans.modules.cnd.debugger.common2.debugger.NativeSession;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironmentFactory;

/**
 * Debugging an executable target: the request the debugger gets, the engine choice, the command's
 * sources, the saved settings and changes the debugger reports back.
 */
public class DebugTest {

    /**
     * Builds the command line from the program path plus args, with the program's folder as run
     * folder and an empty environment. The output window is given args with a trailing space.
     */
    private static Target target(File program, String args) throws Exception {
        Target target = TargetManager.getTarget(BinaryUtils.toURI("localhost", program.getPath() + " " + args,
                program.getParent(), Collections.<String, String>emptyMap()));
        TestPrograms.useOutputWindow(target, args + " ");
        return target;
    }

    /** Starts the request and returns the session the debugger made for it. */
    static NativeSession request(Runnable start) throws Exception {
        // Counting the sessions before start.run lets the poll tell a new session from older ones.
        // The lambda yields null until the count grows, then returns the last session listed.
        int before = NativeDebuggerManager.get().getSessions().length;
        start.run();
        return TestPrograms.waitFor(() -> {
            NativeSession[] sessions = NativeDebuggerManager.get().getSessions();
            return sessions.length > before ? sessions[sessions.length - 1] : null;
        });
    }

    @Test
    public void debugLoadsTheProgramInGdb() throws Exception {
        File program = TestPrograms.compile("debugged", TestPrograms.HELLO);
        DebugExecutor executor = target(program, "world").getLookup().lookup(DebugExecutor.class);
        DebugRecentAction recent = SystemAction.get(DebugRecentAction.class); // listens before its button exists
        NativeSession session = request(() -> executor.debug(true));
        // debug(true) must produce a load session in gdb, debug(false) a run session, and stepInto
        // on the implementation class a step session.
        assertEquals("load", session.getAction());
        assertEquals("gdb", session.getEngine());
        assertEquals(program.getPath(), session.getTarget());
        assertEquals("world ", session.getArguments());
        assertEquals("/tmp", session.getRunDir());
        assertEquals("run", request(() -> executor.debug(false)).getAction());
        assertEquals("step", request(((com.oracle.tools.ide.projectless.debug.impl.DebugExecutorImpl) executor)::stepInto).getAction());
        // Calling getToolbarPresenter a second time must not add action listeners to the button.
        // Clicking the button must start a session for the last debugged program.
        JButton button = (JButton) recent.getToolbarPresenter();
        int listeners = button.getActionListeners().length;
        recent.getToolbarPresenter();
        assertEquals(listeners, button.getActionListeners().length);
        assertEquals(program.getPath(), request(button::doClick).getTarget());
    }

    @Test
    public void engineChoiceFollowsTheProducerAndOptimalComesLast() {
        // The configurations must come in exactly this order, with optimal last. GNU maps to gdb
        // and SOLARIS_STUDIO to dbx, and an unknown id such as "lldb" must return the shared
        // OPTIMAL_INSTANCE.
        assertEquals(Arrays.asList("dbx", "gdb", "optimal"), Arrays.asList(DebuggerEngineProvider.getAvailableDebuggerConfiguration()));
        assertEquals("gdb", DebuggerEngineProvider.getDebuggerEnginePLForCompilationUnit(CompilationUnitProducer.GNU).getDebuggerID());
        assertEquals("dbx", DebuggerEngineProvider.getDebuggerEnginePLForCompilationUnit(CompilationUnitProducer.SOLARIS_STUDIO).getDebuggerID());
        assertEquals("gdb", DebuggerEngineProvider.getDebuggerEnginePL("gdb").getDebuggerID());
        assertSame(DebuggerEnginePL.OPTIMAL_INSTANCE, DebuggerEngineProvider.getDebuggerEnginePL("lldb"));
    }

    @Test
    public void debugCommandOfTheEngineProfileWinsOverTheRunSettings() throws Exception {
        File program = TestPrograms.compile("commanded", TestPrograms.HELLO);
        Target target = target(program, "from-run");
        // Without a profile command, the debug command is the run command: the program path, with
        // arguments ending in a space. After setDebugCommand on the first DebuggerConfigurationPL,
        // the profile's path wins and its arguments come back quoted, each followed by a space.
        Binary fromRun = DebuggerCommonIntegrationUtils.getDebugCommand(target.getLookup(), ExecutionEnvironmentFactory.getLocal());
        assertEquals(program.getPath(), fromRun.getPath());
        assertEquals("from-run ", fromRun.getArguments());
        target.getLookup().lookupAll(DebuggerConfigurationPL.class).iterator().next().setDebugCommand("/bin/other x y");
        Binary fromProfile = DebuggerCommonIntegrationUtils.getDebugCommand(target.getLookup(), ExecutionEnvironmentFactory.getLocal());
        assertEquals("/bin/other", fromProfile.getPath());
        assertEquals("\"x\" \"y\" ", fromProfile.getArguments());
    }

    @Test
    public void debugSettingsRoundTripThroughTheirFile() throws Exception {
        File program = TestPrograms.compile("debugsaved", TestPrograms.HELLO);
        DebugConfigurationImpl saved = target(program, "").getLookup().lookup(DebugConfigurationImpl.class);
        saved.setDebuggerEngine(DebuggerEngineProvider.getDebuggerEnginePL("gdb"));
        File dir = Files.createTempDirectory("pl").toFile();
        // Saving writes debug.configuration into dir with the engine id on its first line. Loading
        // that folder into another target's configuration must restore the engine option and give
        // an equal debugger tool.
        saved.getLookup().lookup(Saver.class).save(dir.toURI());
        List<String> lines = Files.readAllLines(new File(dir, "debug.configuration").toPath());
        assertEquals("gdb", lines.get(0));
        DebugConfigurationImpl loaded = target(TestPrograms.compile("debugloaded", TestPrograms.HELLO), "").getLookup().lookup(DebugConfigurationImpl.class);
        loaded.getLookup().lookup(Loader.class).load(dir.toURI());
        assertEquals("gdb", loaded.getOption("engine").getValue().toString());
        assertEquals(saved.getDebuggerTool(), loaded.getDebuggerTool());
    }

    @Test
    public void argumentsChangedInTheDebuggerReachTheRunSettings() throws Exception {
        File program = TestPrograms.compile("followed", TestPrograms.HELLO);
        Target target = target(program, "old");
        NativeSession session = request(() -> target.getLookup().lookup(DebugExecutor.class).debug(true));
        // The run-arguments change is fired only once the session has become the current debugger.
        // The run configuration must then hold the new arguments plus a trailing space and keep a
        // non-empty working folder. The plain path URI must still lead to the same target.
        TestPrograms.waitFor(() -> NativeDebuggerManager.get().currentNativeDebugger() == session);
        session.profileBridge().firePropertyChange("runargs-ch", "old", "new args");
        RunConfiguration run = target.getLookup().lookup(RunConfiguration.class);
        assertEquals("new args ", run.getArguments());
        assertFalse(run.getWorkingDirectory().isEmpty());
        assertTrue(TargetManager.getTarget(BinaryUtils.toURI(program.getPath())) == target);
    }
}
