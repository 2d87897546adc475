/*
 * Replacement for the C/C++ toolchain API: the compiler sets found on the local host's PATH. A GNU
 * set from gcc, g++ and gdb; a Studio set where dbx is present (with cc and CC). The GNU set is
 * the default where it exists. A remote environment has none (null).
 */
package org.netbeans.modules.cnd.api.toolchain;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;

public final class CompilerSetManager {

    private static CompilerSetManager local;

    private final List<CompilerSet> compilerSets = new ArrayList<>();

    private CompilerSetManager() {
        CompilerSet gnu = createSet("GNU", CompilerFlavor.GNU, "gcc", "g++", "gdb"); // NOI18N
        if (gnu != null) {
            compilerSets.add(gnu);
        }
        if (findOnPath("dbx") != null) { // NOI18N
            compilerSets.add(createSet("SunStudio", CompilerFlavor.SunStudio, "cc", "CC", "dbx")); // NOI18N
        }
    }

    /**
     * A remote environment gets null in this stub, while the toolchain API gives a manager for
     * that host.
     */
    public static synchronized CompilerSetManager get(ExecutionEnvironment env) {
        if (env == null || !env.isLocal()) {
            return null;
        }
        if (local == null) {
            local = new CompilerSetManager();
        }
        return local;
    }

    public List<CompilerSet> getCompilerSets() {
        return Collections.unmodifiableList(compilerSets);
    }

    public CompilerSet getDefaultCompilerSet() {
        return compilerSets.isEmpty() ? null : compilerSets.get(0);
    }

    private static CompilerSet createSet(String name, CompilerFlavor flavor, String c, String cc, String debugger) {
        String cPath = findOnPath(c);
        String ccPath = findOnPath(cc);
        String debuggerPath = findOnPath(debugger);
        if (cPath == null && ccPath == null && debuggerPath == null) {
            return null;
        }
        CompilerSet set = new CompilerSet(name, flavor);
        if (cPath != null) {
            set.addTool(new AbstractCompiler(PredefinedToolKind.CCompiler, cPath));
        }
        if (ccPath != null) {
            set.addTool(new AbstractCompiler(PredefinedToolKind.CCCompiler, ccPath));
        }
        if (debuggerPath != null) {
            set.addTool(new Tool(PredefinedToolKind.DebuggerTool, debuggerPath));
        }
        return set;
    }

    private static String findOnPath(String name) {
        for (String dir : System.getenv().getOrDefault("PATH", "/usr/bin:/bin").split(File.pathSeparator)) { // NOI18N
            File file = new File(dir, name);
            if (file.isFile() && file.canExecute()) {
                return file.getPath();
            }
        }
        return null;
    }
}
