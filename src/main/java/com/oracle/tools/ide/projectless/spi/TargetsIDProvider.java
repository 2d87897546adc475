/*
 * Maps a target URI that canHandle accepts to a URI identifying that target.
 */
package com.oracle.tools.ide.projectless.spi;

import java.net.URI;

public interface TargetsIDProvider {
    
    public static final String ID_FRAGMENT = "id";
    
    public boolean canHandle(URI targetURI);
    
    public URI getTargetID(URI targetURI);

}
