/*
 * Supplies facts about a binary named by a URI: its bitness, producer, debug information level and
 * a collection of library URIs. BinaryUtils.getBestBinaryInformation merges the answers of
 * providers registered under the lookup path cnd/projectless.
 */
package com.oracle.tools.ide.projectless.spi.binary;

import com.oracle.tools.ide.projectless.api.BinaryArtifact;
import com.oracle.tools.ide.projectless.api.CompilationUnitProducer;

import java.net.URI;
import java.util.Collection;

public interface BinaryInformationProvider {
    
    public BinaryInformation getBinaryInformation(URI binary);
    
    public static interface BinaryInformation {
        
        public BinaryArtifact.BinaryBitness getBinaryBitness();
        
        public CompilationUnitProducer getBinaryProducer();
        
        public BinaryArtifact.BinaryDebugInfoLevel getDebugInfoLevel();
        
        public Collection<URI> getLibraries();
    }
}
