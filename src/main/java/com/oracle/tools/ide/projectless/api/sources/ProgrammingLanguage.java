/*
 * Languages known to the API; FORTRAN has no ProgrammingLanguageStandard constant.
 */
package com.oracle.tools.ide.projectless.api.sources;

public enum ProgrammingLanguage {
    C,
    CPP,
    FORTRAN,
    UNKNOWN
}
