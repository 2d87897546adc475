/*
 * Loads state from the given location URI; Saver is its counterpart.
 */
package com.oracle.tools.ide.projectless.api.persistence;

import java.net.URI;

public interface Loader {
    void load(URI location);
}
