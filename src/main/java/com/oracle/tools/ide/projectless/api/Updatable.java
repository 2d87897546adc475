package com.oracle.tools.ide.projectless.api;

import java.net.URI;

/*
 * This interface is user for implementing all objects that can display themselves
 */
public interface Updatable {
    /**
     * The meaning of args is up to each implementation; id names the object being updated.
     */
    void update(URI id, Object... args);
}
