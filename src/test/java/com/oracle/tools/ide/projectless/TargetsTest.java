/*
 * Tests how targets are resolved, shown and kept. TargetManager returns one shared target per
 * binary whose settings follow the latest URI, and a target opens as a project listing its source
 * folder. Saved targets are written under STORAGE and read back by the provider registered at
 * cnd/projectless. Restored targets keep their saved settings unless a command-line debug request
 * gives new arguments, and deleting the project removes the saved state. The last tests check
 * target IDs and both forms of updateTarget.
 */
package com.oracle.tools.ide.projectless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.oracle.tools.ide.projectless.api.BinaryArtifact;
import com.oracle.tools.ide.projectless.api.Target;
import com.oracle.tools.ide.projectless.api.TargetManager;
import com.oracle.tools.ide.projectless.api.run.RunConfiguration;
import com.oracle.tools.ide.projectless.api.run.RunExecutor;
import com.oracle.tools.ide.projectless.debug.api.DebugExecutor;
import com.oracle.tools.ide.projectless.debug.utils.CorefileUtils;
import com.oracle.tools.ide.projectless.impl.ProjectLessImplModuleInstaller;
import com.oracle.tools.ide.projectless.impl.project.TargetProject;
import com.oracle.tools.ide.projectless.spi.TargetCreator;
import com.oracle.tools.ide.projectless.spi.TargetPersistenceProvider;
import com.oracle.tools.ide.projectless.utils.BinaryUtils;
import com.oracle.tools.ide.projectless.utils.NBIntegrationUtils;
import com.oracle.tools.ide.projectless.utils.ProcessUtils;
import com.oracle.tools.ide.projectless.utils.TargetUtils;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import org.junit.Test;
import org.netbeans.modules.cnd.debugger.common2.debugger.NativeSession;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ProjectUtils;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.spi.project.ui.LogicalViewProvider;
import org.openide.loaders.DataObject;
import org.openide.nodes.Node;
import org.openide.util.SharedClassObject;
import org.openide.util.lookup.Lookups;

/**
 * Targets: one shared target per binary, shown as a project, kept across restarts, deleted.
 */
public class TargetsTest {

    /**
     * Folder under the user directory where targets are saved: pltargets.list holds one identity
     * URI per line, and each target has a folder named after its binary, such as
     * kept/run.configuration.
     */
    private static final File STORAGE = new File(System.getProperty("netbeans.user"), "projectless");

    /**
     * Identity URI of a local run: the program path with the arguments after one space, the given
     * working directory and GREETING=hi.
     */
    private static URI uri(File program, String args, String dir) {
        return BinaryUtils.toURI("localhost", program.getPath() + " " + args, dir, Collections.singletonMap("GREETING", "hi"));
    }

    @Test
    public void resolvesOneTargetPerBinaryFollowingTheLatestArguments() throws Exception {
        File program = TestPrograms.compile("resolved", TestPrograms.HELLO);
        Target first = TargetManager.getTarget(uri(program, "world 5", program.getParent()));
        Target second = TargetManager.getTarget(uri(program, "again", program.getParent()));
        // Both URIs resolve to one target whose arguments follow the latest URI; they come back
        // with a trailing space, "again " for "again".
        assertSame(first, second);
        RunConfiguration run = second.getLookup().lookup(RunConfiguration.class);
        assertEquals("again ", run.getArguments());
        assertEquals("hi", run.getEnvironment().get("GREETING"));
        assertEquals(BinaryArtifact.BinaryType.EXECUTABLE, second.getLookup().lookup(BinaryArtifact.class).getType());
        assertNotNull(second.getLookup().lookup(RunExecutor.class));
        assertNotNull(second.getLookup().lookup(DebugExecutor.class));
    }

    @Test
    public void opensTargetAsProjectWithItsSourceFolder() throws Exception {
        File program = TestPrograms.compile("shown", TestPrograms.HELLO);
        Target target = TargetManager.getTarget(BinaryUtils.toURI(program.getPath()));
        NBIntegrationUtils.openAsProject(target);
        // Opening as a project completes later, so the open projects are polled for the
        // TargetProject wrapping this very target.
        Project project = TestPrograms.waitFor(() -> Arrays.stream(OpenProjects.getDefault().getOpenProjects())
                .filter(p -> p instanceof TargetProject && ((TargetProject) p).getTarget() == target).findFirst().orElse(null));
        assertEquals("shown", ProjectUtils.getInformation(project).getDisplayName());
        assertNotNull(project);
        Node root = project.getLookup().lookup(LogicalViewProvider.class).createLogicalView();
        // The logical view must hold exactly one node, the folder that contains the binary, and in
        // it the source file shown.c that compile wrote beside the binary.
        Node folder = TestPrograms.waitFor(() -> root.getChildren().getNodesCount(true) == 1 ? root.getChildren().getNodes()[0] : null);
        assertEquals(program.getParentFile().getName(), folder.getDisplayName());
        assertTrue(Arrays.stream(folder.getChildren().getNodes(true))
                .anyMatch(n -> n.getLookup().lookup(DataObject.class).getPrimaryFile().getNameExt().equals("shown.c")));
    }

    @Test
    public void savesTargetsAndLoadsTheirSettingsBack() throws Exception {
        File program = TestPrograms.compile("kept", TestPrograms.HELLO);
        URI identity = uri(program, "a b", "/tmp");
        TargetManager.getTarget(identity);
        // Writes each target's identity URI as a line of pltargets.list and its run settings into
        // a folder named after the binary.
        TargetManager.saveAllTargets();
        assertTrue(Files.readAllLines(new File(STORAGE, "pltargets.list").toPath()).contains(identity.toASCIIString()));
        assertTrue(new File(STORAGE, "kept/run.configuration").isFile());
        TargetPersistenceProvider provider = Lookups.forPath("cnd/projectless").lookup(TargetPersistenceProvider.class);
        Target loaded = provider.getLoader(identity).loadTarget();
        RunConfiguration run = loaded.getLookup().lookup(RunConfiguration.class);
        assertEquals("a b ", run.getArguments());
        assertEquals("/tmp", run.getWorkingDirectory());
        assertTrue(provider.getSaver(identity).saveTarget(loaded));
    }

    @Test
    public void restoredTargetsKeepTheirSavedSettingsAndTheNewestArguments() throws Exception {
        File changed = TestPrograms.compile("changed", TestPrograms.HELLO);
        File given = TestPrograms.compile("given", TestPrograms.HELLO);
        TargetCreator creator = Lookups.forPath("cnd/projectless").lookup(TargetCreator.class);
        TargetPersistenceProvider provider = Lookups.forPath("cnd/projectless").lookup(TargetPersistenceProvider.class);
        for (URI identity : Arrays.asList(uri(changed, "alice 5", "/tmp"), uri(given, "c", "/tmp"), uri(given, "d", "/tmp"))) {
            // Three URIs but two binaries: "given" is created and saved twice, first with
            // arguments "c" and then with "d".
            Target saved = creator.createTarget(identity); // saved at an earlier start, not resolved at this one
            // A URI's path is the binary's path, so only "changed" gets the saved arguments "zed
            // 1"; both "given" targets get empty ones.
            TestPrograms.useOutputWindow(saved, identity.getPath().equals(changed.getPath()) ? "zed 1" : "");
            provider.getSaver(identity).saveTarget(saved);
        }
        // Saving the same binary twice leaves a single line for it in pltargets.list.
        assertEquals(1, Files.readAllLines(new File(STORAGE, "pltargets.list").toPath()).stream().filter(l -> l.contains(given.getPath())).count());
        System.clearProperty("PL_COMMAND_LINE_COREFILE");
        // With no core file set and a debug request naming "given" with argument "h", restoring
        // the installer starts a debug session whose arguments, with the usual trailing space, are
        // "h ".
        System.setProperty("PL_COMMAND_LINE_DEBUG", given.getPath() + " h");
        try {
            NativeSession session = DebugTest.request(() -> SharedClassObject.findObject(ProjectLessImplModuleInstaller.class, true).restored());
            assertEquals("h ", session.getArguments());
        } finally {
            // Cleared even when the session fails, so later tests do not see a pending
            // command-line debug request.
            System.clearProperty("PL_COMMAND_LINE_DEBUG");
        }
        assertNotNull(TestPrograms.waitFor(() -> Arrays.stream(OpenProjects.getDefault().getOpenProjects())
                .filter(p -> ProjectUtils.getInformation(p).getDisplayName().equals("changed")).findFirst().orElse(null)));
        // The saved arguments "zed 1" win over "alice 5" from the identity, while "given" takes
        // the newer arguments of the debug request over its saved empty ones.
        assertEquals("zed 1", TargetManager.getTarget(BinaryUtils.toURI(changed.getPath()), false).getLookup().lookup(RunConfiguration.class).getArguments());
        assertEquals("h ", TargetManager.getTarget(BinaryUtils.toURI(given.getPath()), false).getLookup().lookup(RunConfiguration.class).getArguments());
    }

    @Test
    public void deletingProjectForgetsItsTarget() throws Exception {
        File program = TestPrograms.compile("deleted", TestPrograms.HELLO);
        URI identity = BinaryUtils.toURI(program.getPath());
        Target target = TargetManager.getTarget(identity);
        TargetManager.saveAllTargets();
        NBIntegrationUtils.openAsProject(target);
        TargetProject project = TestPrograms.waitFor(() -> (TargetProject) Arrays.stream(OpenProjects.getDefault().getOpenProjects())
                .filter(p -> p instanceof TargetProject && ((TargetProject) p).getTarget() == target).findFirst().orElse(null));
        // Removing the project closes it, deletes the binary's storage folder and drops its
        // identity from pltargets.list, all of which saveAllTargets created above.
        NBIntegrationUtils.removeProjects(Collections.singleton(project));
        assertFalse(Arrays.asList(OpenProjects.getDefault().getOpenProjects()).contains(project));
        assertFalse(new File(STORAGE, "deleted").exists());
        assertFalse(Files.readAllLines(new File(STORAGE, "pltargets.list").toPath()).contains(identity.toASCIIString()));
    }

    @Test
    public void targetIdsOfBinariesProcessesAndCores() throws Exception {
        // A target ID keeps the scheme, host and binary path and ends in #id; arguments, working
        // directory and environment are dropped.
        assertEquals(new URI("executable://localhost/tmp/pl/hello#id"),
                TargetUtils.getTargetID(BinaryUtils.toURI("localhost", "/tmp/pl/hello world 5", "/tmp/pl", Collections.singletonMap("A", "1"))));
        // A process URI from host, pid, name and path maps to the process scheme with that path;
        // one from a pid alone gives the path "//4321", and a core file gives an executable ID
        // with the path "//-".
        assertEquals(new URI("process://localhost/tmp/pl/hello#id"),
                TargetUtils.getTargetID(ProcessUtils.toURI("localhost", 1234, "hello", "/tmp/pl/hello")));
        assertEquals(new URI("process://localhost//4321#id"), TargetUtils.getTargetID(ProcessUtils.toURI("4321")));
        assertEquals(new URI("executable://localhost//-#id"), TargetUtils.getTargetID(CorefileUtils.toURIWithHost("localhost", "/tmp/pl/core.1")));
    }

    @Test
    public void updatesReplaceAllOrOnlyTheGivenFields() throws Exception {
        File program = TestPrograms.compile("updated", TestPrograms.HELLO);
        Target target = TargetManager.getTarget(uri(program, "one", "/tmp"));
        RunConfiguration run = target.getLookup().lookup(RunConfiguration.class);
        // The single-URI update leaves the arguments, which this URI does not name, at "one " and
        // replaces the working directory with "/var".
        TargetManager.updateTarget(BinaryUtils.toURI("localhost", program.getPath(), "/var", Collections.<String, String>emptyMap()));
        assertEquals("one ", run.getArguments());
        assertEquals("/var", run.getWorkingDirectory());
        URI moved = BinaryUtils.toURI("localhost", program.getPath() + " two", "/usr", Collections.<String, String>emptyMap());
        // The two-URI form finds the target by its current state and replaces everything from the
        // new URI: arguments "two ", an empty environment, and lookups by the moved URI now return
        // the same target.
        TargetManager.updateTarget(uri(program, "one", "/var"), moved);
        assertEquals("two ", run.getArguments());
        assertTrue(run.getEnvironment().isEmpty());
        assertSame(target, TargetManager.getTarget(moved));
    }
}
