/*
 * Refreshes a target's run settings when its identity URI changes. A target that holds a
 * RunConfigurationImpl has it updated in place; any other target gets a new run configuration
 * added through its lookup updater, if both can be obtained.
 */
package com.oracle.tools.ide.projectless.impl;

import com.oracle.tools.ide.projectless.api.Target;
import com.oracle.tools.ide.projectless.api.TargetLookupUpdater;
import com.oracle.tools.ide.projectless.api.run.RunConfiguration;
import com.oracle.tools.ide.projectless.spi.TargetUpdater;

import java.net.URI;

/**
 * An updater for RunConfigurationImpl targets
 * @see RunConfigurationImpl
 * Usage: RunConfigurationUpdater.updateTarget(... args);
 *   possible arguments:
 *     <no-args> - default - plain update
 *     [TargetUpdater.UpdateMode.NOT_EMPTY] - updates data contained in the target only if they are not empty
 */
public class RunConfigurationUpdater implements TargetUpdater {

    public void updateTarget(Target target, URI newIdentity, Object ... extra) {
        RunConfiguration run = target.getLookup().lookup(RunConfiguration.class);
        if ( run != null  && run instanceof RunConfigurationImpl) {
            RunConfigurationImpl cfg = (RunConfigurationImpl)run;
            // With no extra arguments this is a full update; a first argument that is an
            // UpdateMode selects that mode, and any other first argument changes nothing.
            if ( extra.length == 0 )
                cfg.updateBinaryInformation(newIdentity, TargetUpdater.UpdateMode.ALL);
            if ( extra.length != 0 && extra[0] instanceof TargetUpdater.UpdateMode)
                cfg.updateBinaryInformation(newIdentity, (TargetUpdater.UpdateMode)extra[0]);
        } else {
            final TargetLookupUpdater targetLookupUpdater = 
                    target.getLookup().lookup(TargetLookupUpdater.class);
            if ( targetLookupUpdater != null ) {
                // The new configuration is built from the new identity URI; a null result leaves
                // the target unchanged.
                final RunConfiguration runConfiguration = ContentProviderUtils.getRunConfiguration(newIdentity);
                if ( runConfiguration != null )
                    targetLookupUpdater.addToInstanceContent(runConfiguration);
            }
        }
    }

    /**
     * True only for targets already holding a RunConfigurationImpl, even though updateTarget can
     * also add a configuration to other targets.
     */
    public boolean canUpdate(Target target) {
        RunConfiguration run = target.getLookup().lookup(RunConfiguration.class);
        return (run != null && run instanceof RunConfigurationImpl);
    }
}
