/*
 * Include directories, ordered include files and macro name-to-value definitions for compiling a
 * source.
 */
package com.oracle.tools.ide.projectless.api.sources;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface CompilationParameters {
    Collection<String> getIncludes();

    List<String> getIncludeFiles();

    Map<String, String> getMacroses();
}
