/*
 * Derives compilation parameters from the IDE's configured toolchains. It picks a compiler set
 * whose flavor matches the producer, preferring the default set, and finds that set's C or C++
 * compiler. It then exposes the compiler's system include directories, include headers and
 * predefined macros. It returns null when there is no manager, no matching set or no suitable
 * compiler.
 */
package com.oracle.tools.ide.projectless.impl.codemodel;

import com.oracle.tools.ide.projectless.api.CompilationUnitProducer;
import com.oracle.tools.ide.projectless.api.sources.CompilationParameters;
import com.oracle.tools.ide.projectless.api.sources.ProgrammingLanguage;
import com.oracle.tools.ide.projectless.spi.sources.CompilationParametersProvider;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.netbeans.modules.cnd.api.toolchain.AbstractCompiler;
import org.netbeans.modules.cnd.api.toolchain.CompilerFlavor;
import org.netbeans.modules.cnd.api.toolchain.CompilerSet;
import org.netbeans.modules.cnd.api.toolchain.CompilerSetManager;
import org.netbeans.modules.cnd.api.toolchain.PredefinedToolKind;
import org.netbeans.modules.cnd.api.toolchain.Tool;
import org.netbeans.modules.cnd.api.toolchain.ToolKind;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.openide.util.Lookup;

public class ToolchainBasedCompilationParametersProvider implements CompilationParametersProvider {

private boolean isSuitableFlavor(CompilationUnitProducer producer, CompilerFlavor cf) {
    // && binds tighter than ||, so a flavor qualifies when it is GNU for a GNU producer or Sun
    // Studio for a Solaris Studio producer.
    return cf.isGnuCompiler() && producer.equals(CompilationUnitProducer.GNU) ||
            cf.isSunStudioCompiler() && producer.equals(CompilationUnitProducer.SOLARIS_STUDIO);
}

private ToolKind languageToToolKind(ProgrammingLanguage language) {
    if (language.equals(ProgrammingLanguage.C)) {
        return PredefinedToolKind.CCompiler;
    } else if (language.equals(ProgrammingLanguage.CPP)) {
        return PredefinedToolKind.CCCompiler;
    }

    // Languages other than C and C++ map to UnknownTool; the outcome is then left to findTool, and
    // any non-compiler result leads to a null return.
    return PredefinedToolKind.UnknownTool;
}

private Map<String, String> stringsToMap(List<String> macroses) {
    Map<String, String> result = new HashMap<String, String>();

    for (String macros : macroses) {
        // "NAME=VALUE" splits at its first "=", so "A=B=C" keeps "B=C" and "X=" an empty value;
        // "__unix" has no value.
        String[] fields = macros.split("=", 2); // NOI18N
        result.put(fields[0], fields.length == 2 ? fields[1] : null);
    }

    return result;
}

@Override
public CompilationParameters getCompilationParameters(CompilationUnitProducer producer, ProgrammingLanguage language, Lookup hints) {
    CompilerSetManager csm = CompilerSetManager.get(hints.lookup(ExecutionEnvironment.class));

    if (csm == null) {
        return null;
    }

    CompilerSet candidate = null;
    // Keeps the last suitable set unless the default one is reached. For sets [gnuA, sunB, gnuC]
    // and a GNU producer, default gnuA stops the loop at gnuA; with default sunB the result is
    // gnuC.
    for (CompilerSet cs : csm.getCompilerSets()) {
        if (!isSuitableFlavor(producer, cs.getCompilerFlavor())) {
            continue;
        }
        candidate = cs;
        if (cs.equals(csm.getDefaultCompilerSet())) {
            break;
        }
    }

    if (candidate != null) {
        Tool tool = candidate.findTool(languageToToolKind(language));
        if (tool != null && tool instanceof AbstractCompiler) {
            final AbstractCompiler compiler = (AbstractCompiler) tool;
            // Macros are converted once when the parameters are built, while the include
            // directories and headers are read from the compiler on every call.
            final Map<String, String> macroses = stringsToMap(compiler.getSystemPreprocessorSymbols());

            return new CompilationParameters() {
                @Override
                public Collection<String> getIncludes() {
                    return compiler.getSystemIncludeDirectories();
                }

                @Override
                public List<String> getIncludeFiles() {
                    return compiler.getSystemIncludeHeaders();
                }

                @Override
                public Map<String, String> getMacroses() {
                    return macroses;
                }
            };
        }
    }

    return null;
}

}
