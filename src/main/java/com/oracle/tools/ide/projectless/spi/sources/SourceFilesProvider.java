/*
 * Lists the SourceFile objects found under a root URI.
 */
package com.oracle.tools.ide.projectless.spi.sources;

import com.oracle.tools.ide.projectless.api.sources.SourceFile;

import java.net.URI;
import java.util.Collection;

public interface SourceFilesProvider {
    
    public Collection<SourceFile> getSourceFiles(URI root);
    
}
