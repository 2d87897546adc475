/*
 * Parsed core dump reference: host as a URI, plus file path.
 */
package com.oracle.tools.ide.projectless.debug.utils;

import java.net.URI;

public interface Corefile {
    public URI getHost();
    
    public String getPath();
}
