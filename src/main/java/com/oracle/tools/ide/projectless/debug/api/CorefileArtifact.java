/*
 * Exposes a core dump's location URI and the URI of its executable.
 */
package com.oracle.tools.ide.projectless.debug.api;

import com.oracle.tools.ide.projectless.api.Artifact;

import java.net.URI;

public interface CorefileArtifact extends Artifact {
    public URI getLocation();
    
    public URI getExecutable();

}
