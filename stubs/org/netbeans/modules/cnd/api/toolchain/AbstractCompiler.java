/*
 * Replacement for the C/C++ toolchain API: a compiler, which answers its system include folders,
 * implicitly included headers and predefined macros by asking the compiler itself.
 */
package org.netbeans.modules.cnd.api.toolchain;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AbstractCompiler extends Tool {

    private List<String> includeDirectories;
    private List<String> macros;

    AbstractCompiler(ToolKind kind, String path) {
        super(kind, path);
    }

    private String language() {
        return getKind() == PredefinedToolKind.CCCompiler ? "c++" : "c"; // NOI18N
    }

    /** The folders between "#include <...> search starts here:" and "End of search list." of -E -v. */
    public synchronized List<String> getSystemIncludeDirectories() {
        if (includeDirectories == null) {
            includeDirectories = new ArrayList<>();
            boolean inList = false;
            for (String line : run(getPath(), "-E", "-v", "-x", language(), "/dev/null")) { // NOI18N
                if (line.startsWith("#include <...>")) { // NOI18N
                    inList = true;
                } else if (line.startsWith("End of search list")) { // NOI18N
                    inList = false;
                } else if (inList) {
                    includeDirectories.add(new File(line.trim()).toPath().normalize().toString());
                }
            }
        }
        return includeDirectories;
    }

    /** The header every unit includes implicitly (stdc-predef.h), where the compiler has one. */
    public List<String> getSystemIncludeHeaders() {
        List<String> result = new ArrayList<>();
        for (String dir : getSystemIncludeDirectories()) {
            File predef = new File(dir, "stdc-predef.h"); // NOI18N
            if (predef.isFile()) {
                result.add(predef.getPath());
                break;
            }
        }
        return result;
    }

    /** "NAME=VALUE" for every "#define NAME VALUE" of -dM -E. */
    public synchronized List<String> getSystemPreprocessorSymbols() {
        if (macros == null) {
            macros = new ArrayList<>();
            for (String line : run(getPath(), "-dM", "-E", "-x", language(), "/dev/null")) { // NOI18N
                String[] parts = line.split(" ", 3); // NOI18N
                if (parts.length >= 2 && parts[0].equals("#define")) { // NOI18N
                    macros.add(parts.length == 3 ? parts[1] + "=" + parts[2] : parts[1]); // NOI18N
                }
            }
        }
        return macros;
    }

    private static List<String> run(String... command) {
        List<String> lines = new ArrayList<>();
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    lines.add(line);
                }
            }
            process.waitFor();
        } catch (IOException ex) {
            ex.printStackTrace(System.err);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        return lines;
    }
}
