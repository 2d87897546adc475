package com.oracle.tools.ide.projectless.impl;

import com.oracle.tools.ide.projectless.api.Target;
import com.oracle.tools.ide.projectless.spi.TargetCreator;

import java.net.URI;

/**
 * Target creator that creates no targets; it returns null for every call.
 * 
 */
public class DummyTargetCreator implements TargetCreator {

    @Override
    public Target createTarget(URI targetLocation) {
            return null;
        }
}
