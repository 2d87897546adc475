/*
 * Applies an identity change by delegating to the target's own update, and canUpdate accepts only
 * Updatable targets. updateTarget casts without checking, so calling it on a target that fails
 * canUpdate throws ClassCastException.
 */
package com.oracle.tools.ide.projectless.impl;

import com.oracle.tools.ide.projectless.api.Target;
import com.oracle.tools.ide.projectless.api.Updatable;
import com.oracle.tools.ide.projectless.spi.TargetUpdater;

import java.net.URI;

/**
 * Updates targets that implement {@link Updatable}.
 *
 */
public class DefaultTargetUpdater implements TargetUpdater {

    @Override
    public void updateTarget(Target target, URI newIdentity, Object... extra) {
        ((Updatable)target).update(newIdentity, extra);
    }

    @Override
    public boolean canUpdate(Target target) {
        return target instanceof Updatable;
    }

}
