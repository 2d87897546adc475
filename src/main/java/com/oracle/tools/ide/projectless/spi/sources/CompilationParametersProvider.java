/*
 * Computes the CompilationParameters for one compilation unit producer and programming language,
 * with an extended Lookup passed in as extra context.
 */
package com.oracle.tools.ide.projectless.spi.sources;

import com.oracle.tools.ide.projectless.api.CompilationUnitProducer;
import com.oracle.tools.ide.projectless.api.sources.CompilationParameters;
import com.oracle.tools.ide.projectless.api.sources.ProgrammingLanguage;

import org.openide.util.Lookup;

public interface CompilationParametersProvider {
    
    public CompilationParameters getCompilationParameters(CompilationUnitProducer compilationUnitProducer, ProgrammingLanguage language, Lookup extendedLookup);

}
