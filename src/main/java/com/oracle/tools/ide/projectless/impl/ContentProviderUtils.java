/*
 * Builds the artifacts and run configuration for a binary identified by a URI. The binary artifact
 * reads the binary type and binary information once, when it is created, and its getters return
 * those values. The sources artifact is empty for unknown binaries. Otherwise it hands each call
 * to the source-roots and source-files providers registered under "cnd/projectless", and it is
 * null when no source-roots provider is registered. Both content providers call these helpers,
 * either with a target's own URI or with the binary path of a process.
 */
package com.oracle.tools.ide.projectless.impl;

import com.oracle.tools.ide.projectless.api.BinaryArtifact;
import com.oracle.tools.ide.projectless.api.CompilationUnitProducer;
import com.oracle.tools.ide.projectless.api.run.RunConfiguration;
import com.oracle.tools.ide.projectless.api.sources.SourceFile;
import com.oracle.tools.ide.projectless.api.sources.SourcesArtifact;
import com.oracle.tools.ide.projectless.spi.binary.BinaryInformationProvider;
import com.oracle.tools.ide.projectless.spi.sources.SourceFilesProvider;
import com.oracle.tools.ide.projectless.spi.sources.SourceRootsProvider;
import com.oracle.tools.ide.projectless.utils.BinaryUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Collections;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

public final class ContentProviderUtils {
    
    private ContentProviderUtils() {}
    
    public static BinaryArtifact getBinaryArtifact(final URI binaryIdentity) {
        final BinaryArtifact.BinaryType type = BinaryUtils.getBinaryType(binaryIdentity);
        // Type and information are computed once per call to this method, and the returned
        // artifact keeps returning these same results.
        final BinaryInformationProvider.BinaryInformation info = BinaryUtils.getBestBinaryInformation(binaryIdentity);
        return new BinaryArtifact() {

            @Override
            public URI getLocation() {
                // Keeps scheme, user info, host, port and path only. The identity's query and
                // fragment are dropped, so they never reach the location.
                try {
                    return new URI(binaryIdentity.getScheme(), binaryIdentity.getUserInfo(), binaryIdentity.getHost(), 
                            binaryIdentity.getPort(), binaryIdentity.getPath(), null, null);
                } catch (URISyntaxException ex) {
                    // A malformed identity is only reported, and getLocation then returns null, so
                    // callers must allow a null location.
                    Exceptions.printStackTrace(ex);
                    return null;
                }
            }

            @Override
            public BinaryType getType() {
                return type;
            }

            @Override
            public Lookup getLookup() {
                return Lookup.EMPTY;
            }

            @Override
            public BinaryBitness getBitness() {
                return info.getBinaryBitness();
            }

            @Override
            public CompilationUnitProducer getProducer() {
                return info.getBinaryProducer();
            }

            @Override
            public Collection<URI> getLibraries() {
                return info.getLibraries();
            }

            @Override
            public BinaryDebugInfoLevel getDebugInfoLevel() {
                return info.getDebugInfoLevel();
            }
        };
    }
    
    public static SourcesArtifact getSourcesArtifact(final URI binaryIdentity) {
        
        // Unknown binaries get an artifact whose root and file lists are empty rather than a null
        // artifact, so callers still receive a sources artifact for them.
        if (BinaryUtils.isUnknownBinary(binaryIdentity))
            return new SourcesArtifact() {

                @Override
                public Collection<URI> getSourceRoots() {
                    return Collections.EMPTY_LIST;
                }

                @Override
                public Collection<SourceFile> getSourceFiles() {
                    return Collections.EMPTY_LIST;
                }

                @Override
                public Lookup getLookup() {
                    return Lookup.EMPTY;
                }
            };
        
        // Both providers are looked up again on every call, from the same folder.
        final SourceRootsProvider srp = Lookups.forPath("cnd/projectless").lookup(SourceRootsProvider.class); //NOI18N
        final SourceFilesProvider sfp = Lookups.forPath("cnd/projectless").lookup(SourceFilesProvider.class); //NOI18N
        
        // Only the source-roots provider decides whether a delegating artifact is made. Its
        // getters ask the providers at each call, so results are not cached here.
        if (srp != null) {
            return new SourcesArtifact() {

                @Override
                public Collection<URI> getSourceRoots() {
                    return srp.getSourceRoots(binaryIdentity);
                }

                @Override
                public Lookup getLookup() {
                    return Lookup.EMPTY;
                }

                @Override
                public Collection<SourceFile> getSourceFiles() {
                    return sfp.getSourceFiles(binaryIdentity);
                }
            };
        }
        
        // Callers test for this null and then add no sources artifact.
        return null;
    }

    public static RunConfiguration getRunConfiguration(URI binaryIdentity) {
        // Each call makes a new configuration object for the given URI.
        return new RunConfigurationImpl(binaryIdentity);
    }
}
