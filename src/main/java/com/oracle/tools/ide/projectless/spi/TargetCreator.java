/*
 * Contract for building a Target from the URI that specifies it.
 */
package com.oracle.tools.ide.projectless.spi;

import com.oracle.tools.ide.projectless.api.Target;

import java.net.URI;

public interface TargetCreator {
    
    public Target createTarget(URI targetSpecification);

}
