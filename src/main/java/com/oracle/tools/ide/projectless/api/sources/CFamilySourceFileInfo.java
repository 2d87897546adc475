/*
 * Compilation details of a C-family source file: the includes and macros from
 * CompilationParameters, plus producer toolchain, compilation directory, language standard and
 * whether the file has an entry point.
 */
package com.oracle.tools.ide.projectless.api.sources;

import com.oracle.tools.ide.projectless.api.CompilationUnitProducer;

import java.net.URI;

public interface CFamilySourceFileInfo extends CompilationParameters {
    CompilationUnitProducer getProducer();

    URI getCompilationDirectory();

    ProgrammingLanguageStandard getProgrammingLanguageStandard();

    boolean hasEntryPoint();

    public enum ProgrammingLanguageStandard {
        C_89(ProgrammingLanguage.C),
        C_99(ProgrammingLanguage.C),
        CPP_98(ProgrammingLanguage.CPP),
        CPP_11(ProgrammingLanguage.CPP),
        UNKNOWN(ProgrammingLanguage.UNKNOWN);

        /**
         * Fixed per constant by the constructor, so C_99 gives C and CPP_11 gives CPP; UNKNOWN
         * gives UNKNOWN, and no standard gives FORTRAN.
         */
        private final ProgrammingLanguage language;

        private ProgrammingLanguageStandard(ProgrammingLanguage language) {
            this.language = language;
        }

        public ProgrammingLanguage getLanguage() {
            return language;
        }
    }
}
