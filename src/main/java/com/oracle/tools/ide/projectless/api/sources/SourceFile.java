/*
 * A source file with its location URI, MIME type and a lookup for further data.
 */
package com.oracle.tools.ide.projectless.api.sources;

import java.net.URI;

import org.openide.util.Lookup;

public interface SourceFile extends Lookup.Provider {
    URI getLocation();

    String getMIMEType();
}
