package com.oracle.tools.ide.projectless;

import static org.junit.Assert.assertEquals;

import com.oracle.tools.ide.projectless.api.Target;
import com.oracle.tools.ide.projectless.api.persistence.Loader;
import com.oracle.tools.ide.projectless.api.run.RunConfiguration;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Programs the tests run, debug and read: C compiled with gcc -g into a new temporary folder.
 */
public final class TestPrograms {

    /** Prints its first argument and GREETING, sleeps for its second argument's seconds, exits 3. */
    public static final String HELLO = "#include <stdio.h>\n#include <stdlib.h>\n#include <unistd.h>\n"
            + "int main(int c, char **v) { printf(\"hello %s %s\\n\", c > 1 ? v[1] : \"-\","
            + " getenv(\"GREETING\") ? getenv(\"GREETING\") : \"-\"); fflush(stdout);"
            + " if (c > 2) sleep(atoi(v[2])); return 3; }\n";

    private TestPrograms() {
    }

    /** Compiles the C source into a program of that name (extra gcc options may follow) and returns it. */
    public static File compile(String name, String source, String... options) throws Exception {
        // Canonical, so a symlinked temporary folder cannot give the binary a second spelling of
        // its path.
        File dir = Files.createTempDirectory("pl").toFile().getCanonicalFile();
        File c = new File(dir, name + ".c");
        Files.write(c.toPath(), source.getBytes(StandardCharsets.UTF_8));
        // Five fixed slots, with the options placed between -g and -o. One option "-O0" gives gcc
        // -g -O0 -o name name.c, length 6.
        String[] command = new String[5 + options.length];
        command[0] = "gcc";
        command[1] = "-g";
        System.arraycopy(options, 0, command, 2, options.length);
        command[2 + options.length] = "-o";
        command[3 + options.length] = name;
        command[4 + options.length] = c.getName();
        // Runs in dir, so the relative output and source names resolve there.
        run(dir, command);
        return new File(dir, name);
    }

    /** Sets the run settings (console type Output Window) as the Properties would, through the settings file. */
    public static void useOutputWindow(Target target, String args) throws Exception {
        File settings = Files.createTempDirectory("pl").toFile();
        // One setting per line: arguments, working directory /tmp, environment GREETING=hi,
        // console type OUTPUT, two empty lines, then Default. Written in the platform charset.
        Files.write(new File(settings, "run.configuration").toPath(), (args + "\n/tmp\nGREETING=hi\nOUTPUT\n\n\nDefault\n").getBytes());
        target.getLookup().lookup(RunConfiguration.class).getLookup().lookup(Loader.class).load(settings.toURI());
    }

    public static void run(File dir, String... command) throws IOException, InterruptedException {
        Process gcc = new ProcessBuilder(command).directory(dir).inheritIO().start();
        // IO is inherited, so gcc's messages show in the test output. A nonzero exit fails with
        // the command as the message.
        assertEquals(String.join(" ", command), 0, gcc.waitFor());
    }

    /** Waits up to 20 s for the condition, then returns its last value. */
    public static <T> T waitFor(Callable<T> condition) throws Exception {
        T value = null;
        // 200 tries 100 ms apart make the 20 s. null and Boolean.FALSE mean "not yet"; any other
        // value, even 0 or an empty list, ends the wait.
        for (int i = 0; i < 200; i++) {
            value = condition.call();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            Thread.sleep(100);
        }
        // On timeout the last value, null or false, goes back to the caller to assert.
        return value;
    }
}
