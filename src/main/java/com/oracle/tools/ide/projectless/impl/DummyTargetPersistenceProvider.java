package com.oracle.tools.ide.projectless.impl;

import com.oracle.tools.ide.projectless.spi.TargetPersistenceProvider;

import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * Persistence provider that stores nothing: it has no loaders or savers and an empty target list.
 * 
 */
public final class DummyTargetPersistenceProvider implements TargetPersistenceProvider {

    @Override
    public TargetLoader getLoader(URI targetIdentity) {
        return null;
    }

    @Override
    public TargetSaver getSaver(URI targetIdentity) {
        return null;
    }

    @Override
    public List<URI> getTargetsList() {
        // A shared immutable empty list; adding to it throws.
        return Collections.EMPTY_LIST;
    }

}
