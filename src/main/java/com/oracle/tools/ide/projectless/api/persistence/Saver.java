/*
 * Saves state to, or forgets state at, a location URI, pairing with Loader.
 */
package com.oracle.tools.ide.projectless.api.persistence;

import java.net.URI;

public interface Saver {
    void save(URI location);

    void forget(URI location);
}
