/*
 * Compiles small C programs with gcc and looks their files up as targets through TargetManager. It
 * checks what the BinaryArtifact and SourcesArtifact in each target's lookup report, and what
 * BinaryUtils.getBestBinaryInformation returns directly. The fixed expectations (64-bit, GNU
 * producer, libc.so.6 among the libraries) hold only on a host whose gcc builds such programs.
 */
package com.oracle.tools.ide.projectless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.oracle.tools.ide.projectless.api.BinaryArtifact;
import com.oracle.tools.ide.projectless.api.CompilationUnitProducer;
import com.oracle.tools.ide.projectless.api.Target;
import com.oracle.tools.ide.projectless.api.TargetManager;
import com.oracle.tools.ide.projectless.api.sources.CFamilySourceFileInfo;
import com.oracle.tools.ide.projectless.api.sources.SourceFile;
import com.oracle.tools.ide.projectless.api.sources.SourcesArtifact;
import com.oracle.tools.ide.projectless.spi.binary.BinaryInformationProvider;
import com.oracle.tools.ide.projectless.utils.BinaryUtils;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.junit.Test;

/**
 * What a target's binary is, read by the registered providers, and which sources built it.
 */
public class BinaryTest {

    @Test
    public void describesExecutableAndItsSourcesInTwoFolders() throws Exception {
        // Takes the canonical path because source roots and source file paths are later compared
        // with strings built from this directory's path.
        File dir = Files.createTempDirectory("pl").toFile().getCanonicalFile();
        new File(dir, "lib").mkdir();
        Files.write(new File(dir, "main.c").toPath(), "int helper(void);\nint main(void) { return helper(); }\n".getBytes());
        Files.write(new File(dir, "lib/helper.c").toPath(), "int helper(void) { return 0; }\n".getBytes());
        // Builds both C files in one command, so the single executable holds two compilation
        // units. The -g flag gives the debug info from which the BASIC level and the source list
        // below are expected.
        TestPrograms.run(dir, "gcc", "-g", "-o", "two", "main.c", "lib/helper.c");
        Target target = TargetManager.getTarget(BinaryUtils.toURI(new File(dir, "two").getPath()));

        BinaryArtifact binary = target.getLookup().lookup(BinaryArtifact.class);
        assertEquals(BinaryArtifact.BinaryType.EXECUTABLE, binary.getType());
        assertEquals(BinaryArtifact.BinaryBitness.BITNESS_64, binary.getBitness());
        assertEquals(CompilationUnitProducer.GNU, binary.getProducer());
        assertEquals(BinaryArtifact.BinaryDebugInfoLevel.BASIC, binary.getDebugInfoLevel());
        assertTrue(binary.getLibraries().contains(new URI("dynamiclibrary://localhost//libc.so.6")));

        SourcesArtifact sources = target.getLookup().lookup(SourcesArtifact.class);
        // The folder holding main.c must be among the source roots, given as a file URI with host
        // localhost.
        assertTrue(sources.getSourceRoots().contains(new URI("file", "localhost", dir.getPath(), null, null)));
        Map<String, Boolean> mains = new HashMap<>();
        for (SourceFile file : sources.getSourceFiles()) {
            mains.put(file.getLocation().getPath(), file.getLookup().lookup(CFamilySourceFileInfo.class).hasEntryPoint());
        }
        // Keys are the paths the sources report, so dir + "/main.c" must match them exactly.
        // main.c defines main and must report an entry point; lib/helper.c must not.
        assertEquals(Boolean.TRUE, mains.get(dir + "/main.c"));
        assertEquals(Boolean.FALSE, mains.get(dir + "/lib/helper.c"));
        assertEquals(2, mains.size());
        assertEquals(new URI("executable", "localhost", dir + "/two", null, null), binary.getLocation());
        // After main.c is deleted, the same artifact must report an empty MIME type for it and a
        // non-empty one for helper.c. The MIME type therefore follows each file's current state.
        assertTrue(new File(dir, "main.c").delete());
        for (SourceFile file : sources.getSourceFiles()) {
            assertEquals(file.getLocation().getPath().endsWith("main.c"), file.getMIMEType().isEmpty());
        }
    }

    @Test
    public void laterProvidersAnswerStrippedBinaryHasNoDebugInfo() throws Exception {
        // The -s flag strips the program. The best information gathered across providers must
        // still name GNU as producer and 64-bit as bitness, while reporting no debug info.
        File program = TestPrograms.compile("stripped", TestPrograms.HELLO, "-s");
        BinaryInformationProvider.BinaryInformation info = BinaryUtils.getBestBinaryInformation(BinaryUtils.toURI(program.getPath()));
        assertEquals(CompilationUnitProducer.GNU, info.getBinaryProducer());
        assertEquals(BinaryArtifact.BinaryDebugInfoLevel.NO_DEBUG_INFO, info.getDebugInfoLevel());
        assertEquals(BinaryArtifact.BinaryBitness.BITNESS_64, info.getBinaryBitness());
    }

    @Test
    public void scriptIsNoElfAndHasNoSources() throws Exception {
        File script = new File(Files.createTempDirectory("pl").toFile(), "script.sh");
        Files.write(script.toPath(), "#!/bin/sh\necho hi\n".getBytes());
        script.setExecutable(true);
        // A shell script is not an ELF file, yet its target still yields a BinaryArtifact. The
        // test expects 32-bit bitness, no debug info, no libraries and no source files.
        Target target = TargetManager.getTarget(BinaryUtils.toURI(script.getPath()));
        BinaryArtifact binary = target.getLookup().lookup(BinaryArtifact.class);
        assertEquals(BinaryArtifact.BinaryBitness.BITNESS_32, binary.getBitness());
        assertEquals(BinaryArtifact.BinaryDebugInfoLevel.NO_DEBUG_INFO, binary.getDebugInfoLevel());
        assertTrue(binary.getLibraries().isEmpty());
        assertTrue(target.getLookup().lookup(SourcesArtifact.class).getSourceFiles().isEmpty());
        // A URI made from a null path must give null binary information rather than an exception.
        assertNull(BinaryUtils.getBestBinaryInformation(BinaryUtils.toURI((String) null)));
    }
}
