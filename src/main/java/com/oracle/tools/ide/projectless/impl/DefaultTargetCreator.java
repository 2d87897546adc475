/*
 * Creates targets by wrapping the given URI in a DefaultTargetImpl. The static helper lets other
 * classes in the package, such as the persistence provider, create one without an instance.
 */
package com.oracle.tools.ide.projectless.impl;

import com.oracle.tools.ide.projectless.api.Target;
import com.oracle.tools.ide.projectless.spi.TargetCreator;

import java.net.URI;

public class DefaultTargetCreator implements TargetCreator {

    static Target createTargetFromURI(URI targetIdentity) {
        return new DefaultTargetImpl(targetIdentity);
    }

    @Override
    public Target createTarget(URI targetIdentity) {
        return createTargetFromURI(targetIdentity);
    }

}
