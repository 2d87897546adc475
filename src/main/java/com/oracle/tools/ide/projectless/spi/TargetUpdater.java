/*
 * Updates an existing Target from a request URI plus optional extra values, once canUpdate accepts
 * that target.
 */
package com.oracle.tools.ide.projectless.spi;

import com.oracle.tools.ide.projectless.api.Target;

import java.net.URI;

public interface TargetUpdater {
    
    public enum UpdateMode {
        ALL,
        NOT_EMPTY
    }
    
    public boolean canUpdate(Target target);
    
    public void updateTarget(Target target, URI request, Object... extras);
    
}
