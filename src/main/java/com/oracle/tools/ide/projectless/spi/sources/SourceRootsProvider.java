/*
 * Returns the source root URIs associated with a source file URI.
 */
package com.oracle.tools.ide.projectless.spi.sources;

import java.net.URI;
import java.util.Collection;

public interface SourceRootsProvider {
    
    public Collection<URI> getSourceRoots(URI sourceFile);

}
