package com.oracle.tools.ide.projectless.api;

import java.net.URI;
import java.util.Collection;

public interface BinaryArtifact extends Artifact {

    // returns the actual location of the built artifact
    // in case it's native executable it's path to the file,
    // in case it's shared library it's directory
    // which contains the shared library
    URI getLocation();

    /**
     * UNKNOWN is a valid answer when the kind of binary cannot be determined.
     */
    BinaryType getType();

    BinaryBitness getBitness();

    CompilationUnitProducer getProducer();

    Collection<URI> getLibraries();

    BinaryDebugInfoLevel getDebugInfoLevel();

    /**
     * UNKNOWN is distinct from NO_DEBUG_INFO: the level could not be determined.
     */
    public enum BinaryDebugInfoLevel {
        NO_DEBUG_INFO,
        BASIC,
        EXTENDED,
        UNKNOWN
    }

    public enum BinaryType {
        EXECUTABLE,
        DYNAMIC_LIBRARY,
        UNKNOWN
    }

    /**
     * UNKNOWN is returned when the word size of the binary cannot be determined.
     */
    public enum BinaryBitness {
        BITNESS_32,
        BITNESS_64,
        UNKNOWN
    }
}
