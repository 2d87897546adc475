/*
 * Artifact that lists its source root URIs and the individual SourceFile entries belonging to it.
 */
package com.oracle.tools.ide.projectless.api.sources;

import com.oracle.tools.ide.projectless.api.Artifact;

import java.net.URI;
import java.util.Collection;

public interface SourcesArtifact extends Artifact {
    Collection<URI> getSourceRoots();

    Collection<SourceFile> getSourceFiles();
}
