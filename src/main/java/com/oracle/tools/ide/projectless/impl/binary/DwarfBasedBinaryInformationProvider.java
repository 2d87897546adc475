/*
 * Reports how a local or remote executable or shared library was built, using the DWARF facts held
 * in DwarfInfoCache. getBinaryInformation returns null when running as DBXTOOL with code
 * assistance off, or when the URI is neither an executable nor a dynamic library. Otherwise it
 * asks the cache for the producer, the debug level and the linked libraries, and wraps the three
 * answers in an anonymous BinaryInformation that never changes.
 */
package com.oracle.tools.ide.projectless.impl.binary;

import com.oracle.tools.ide.projectless.api.BinaryArtifact;
import com.oracle.tools.ide.projectless.api.CompilationUnitProducer;
import com.oracle.tools.ide.projectless.impl.codemodel.CodeModelProject;
import com.oracle.tools.ide.projectless.spi.binary.BinaryInformationProvider;
import com.oracle.tools.ide.projectless.utils.BinaryUtils;

import java.net.URI;
import java.util.Collection;

import org.netbeans.modules.cnd.utils.ComponentType;

public class DwarfBasedBinaryInformationProvider implements BinaryInformationProvider {

    public BinaryInformation getBinaryInformation(URI binary) {
        if (ComponentType.getComponent() == ComponentType.DBXTOOL && ! CodeModelProject.CODE_ASSISTANCE_ENABLED) {
            return null;
        }
        if (!(BinaryUtils.isExecutable(binary) || BinaryUtils.isDynamicLibrary(binary))) {
            return null;
        }
        // The first of these calls parses the binary and stores the entry. A failed parse stores
        // nothing, so each later call parses again. BASIC only means the cache holds an entry, and
        // a remote binary always gets one.
        return createBinaryInformation(DwarfInfoCache.getDefault().producedByStudio(binary) ? CompilationUnitProducer.SOLARIS_STUDIO : CompilationUnitProducer.GNU,
                DwarfInfoCache.getDefault().hasDebugInfo(binary) ? BinaryArtifact.BinaryDebugInfoLevel.BASIC : BinaryArtifact.BinaryDebugInfoLevel.NO_DEBUG_INFO,
                DwarfInfoCache.getDefault().getLibraries(binary));
    }

    private BinaryInformation createBinaryInformation(final CompilationUnitProducer producer, final BinaryArtifact.BinaryDebugInfoLevel debugLevel, final Collection<URI> libraries) {
        return new BinaryInformationProvider.BinaryInformation() {

            public BinaryArtifact.BinaryBitness getBinaryBitness() {
                // DWARF data is not used for bitness here, so every result from this provider
                // reports UNKNOWN.
                return BinaryArtifact.BinaryBitness.UNKNOWN;
            }

            public CompilationUnitProducer getBinaryProducer() {
                return producer;
            }

            public BinaryArtifact.BinaryDebugInfoLevel getDebugInfoLevel() {
                return debugLevel;
            }

            public Collection<URI> getLibraries() {
                return libraries;
            }
        };
    }
}
