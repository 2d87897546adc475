/*
 * Checks that opening a target as a project registers one native project with the IDE's code
 * model. Two sources are compiled separately with different flags and linked into one executable.
 * The target's project is opened and closed twice and then opened for good. The test then waits on
 * the code model provider's private RP request processor before reading what was registered.
 * Finally it checks per-file macros, include paths and language, and how ProjectLessValidator
 * judges error requests from this project and from no project.
 */
package com.oracle.tools.ide.projectless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.oracle.tools.ide.projectless.api.Target;
import com.oracle.tools.ide.projectless.api.TargetManager;
import com.oracle.tools.ide.projectless.impl.codemodel.CodeModelManagerProvider;
import com.oracle.tools.ide.projectless.impl.codemodel.ProjectLessValidator;
import com.oracle.tools.ide.projectless.utils.BinaryUtils;
import com.oracle.tools.ide.projectless.utils.NBIntegrationUtils;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;
import org.junit.Test;
import org.netbeans.api.project.Project;
import org.netbeans.api.project.ui.OpenProjects;
import org.netbeans.modules.cnd.api.model.CsmFile;
import org.netbeans.modules.cnd.api.model.syntaxerr.CsmErrorProvider;
import org.netbeans.modules.cnd.api.project.IncludePath;
import org.netbeans.modules.cnd.api.project.NativeFileItem;
import org.netbeans.modules.cnd.api.project.NativeProject;
import org.netbeans.modules.cnd.api.project.NativeProjectRegistry;
import org.openide.util.RequestProcessor;

/**
 * Code assistance: the target's sources handed to the IDE's code model with what the binary and
 * the compiler tell about them.
 */
public class CodeAssistanceTest {

    @Test
    public void openedProjectRegistersItsSourcesWithMacrosAndIncludeFolders() throws Exception {
        File dir = Files.createTempDirectory("pl").toFile().getCanonicalFile();
        new File(dir, "lib").mkdir();
        new File(dir, "inc").mkdir();
        Files.write(new File(dir, "inc/helper.h").toPath(), "int helper(void);\n".getBytes());
        Files.write(new File(dir, "main.c").toPath(), "#include \"helper.h\"\nint main(void) { return helper(); }\n".getBytes());
        Files.write(new File(dir, "lib/helper.c").toPath(), "#include \"helper.h\"\nint helper(void) { return NAME - 1; }\n".getBytes());
        // Compiles each file alone with its own flags so the assertions can tell them apart. Only
        // helper.c gets -g3 and -DNAME=1; both files get -std=c99 and -Iinc. The link step passes
        // no such flags.
        TestPrograms.run(dir, "gcc", "-g", "-std=c99", "-Iinc", "-c", "main.c");
        TestPrograms.run(dir, "gcc", "-g3", "-std=c99", "-DNAME=1", "-Iinc", "-c", "lib/helper.c");
        TestPrograms.run(dir, "gcc", "-o", "assisted", "main.o", "helper.o");
        Target target = TargetManager.getTarget(BinaryUtils.toURI(new File(dir, "assisted").getPath()));
        // Closed before its code model is built, and again: only the last model built stays.
        Project shown = NBIntegrationUtils.convertToProject(target);
        for (int i = 0; i < 2; i++) {
            OpenProjects.getDefault().open(new Project[] {shown}, false);
            OpenProjects.getDefault().close(new Project[] {shown});
        }
        NBIntegrationUtils.openAsProject(target);
        // Reads the private static RP field by reflection and waits for an empty task posted to
        // it. This covers the model builds queued by the opens and closes only if RP runs its
        // tasks in the order they were posted.
        Field worker = CodeModelManagerProvider.class.getDeclaredField("RP");
        worker.setAccessible(true);
        ((RequestProcessor) worker.get(null)).post(() -> { }).waitFinished();
        // The registry must hold exactly one open native project belonging to shown, and shown's
        // lookup exactly one NativeProject. The repeated opens must therefore leave no duplicates.
        assertEquals(1, NativeProjectRegistry.getDefault().getOpenProjects().stream().filter(p -> p.getProject() == shown).count());
        assertEquals(1, shown.getLookup().lookupAll(NativeProject.class).size());
        NativeProject project = shown.getLookup().lookup(NativeProject.class);
        assertEquals("assisted", project.getProjectDisplayName());
        Map<String, NativeFileItem> items = new HashMap<>();
        for (NativeFileItem item : project.getAllFiles()) {
            items.put(new File(item.getAbsolutePath()).getName(), item);
        }
        assertEquals(2, items.size());
        // helper.c must carry NAME=1 and the inc folder as its first user include path. It must be
        // C with the C99 flavor, and have compiler-provided system macros with /usr/include among
        // its system include paths. main.c, built without -D, must have no user macros.
        NativeFileItem helper = items.get("helper.c");
        assertTrue(helper.getUserMacroDefinitions().contains("NAME=1"));
        assertEquals(new File(dir, "inc").getPath(), helper.getUserIncludePaths().get(0).toString());
        assertEquals(NativeFileItem.Language.C, helper.getLanguage());
        assertEquals(NativeFileItem.LanguageFlavor.C99, helper.getLanguageFlavor());
        assertTrue(helper.getSystemMacroDefinitions().contains("__USER_LABEL_PREFIX__="));
        assertTrue(helper.getSystemIncludePaths().stream().map(IncludePath::toString).anyMatch("/usr/include"::equals));
        assertTrue(items.get("main.c").getUserMacroDefinitions().isEmpty());

        // The validator must answer false for a file belonging to the registered native project
        // and true for a file with no project.
        assertFalse(new ProjectLessValidator().isValid(null, request(project)));
        assertTrue(new ProjectLessValidator().isValid(null, request(null)));
    }

    /** An error-highlighting request for a file of the given project (or of no project). */
    private static CsmErrorProvider.Request request(Object platformProject) {
        // The nested lambdas make a CsmFile whose single method returns an object whose own single
        // method returns platformProject. The document is a new, empty PlainDocument.
        CsmFile file = () -> () -> platformProject;
        Document document = new PlainDocument();
        return new CsmErrorProvider.Request() {
            @Override
            public CsmFile getFile() {
                return file;
            }

            @Override
            public Document getDocument() {
                return document;
            }
        };
    }
}
