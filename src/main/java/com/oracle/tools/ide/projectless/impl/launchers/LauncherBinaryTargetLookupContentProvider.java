/*
 * Supplies the launcher part of a target's lookup content. Its only real contribution is one
 * LauncherConfiguration bound to the target URI. That configuration is given only when the system
 * property dbxtool.launchers.enabled is true. Artifacts and executors are always empty lists, and
 * both extra-object hooks return null.
 */
package com.oracle.tools.ide.projectless.impl.launchers;

import com.oracle.tools.ide.projectless.api.Artifact;
import com.oracle.tools.ide.projectless.api.Configuration;
import com.oracle.tools.ide.projectless.api.Executor;
import com.oracle.tools.ide.projectless.spi.TargetLookupContentProvider;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.openide.util.Lookup;
import org.openide.util.lookup.InstanceContent;

public class LauncherBinaryTargetLookupContentProvider implements TargetLookupContentProvider {
    /**
     * Read once when the class loads, so changing the property later has no effect.
     * Boolean.valueOf gives true only for "true" in any letter case, and the default is false.
     */
    private static final boolean DBXTOOL_LAUNCHER_ENABLED = Boolean.valueOf(
            System.getProperty("dbxtool.launchers.enabled", "false")); //NOI18N
    
    public Collection<Object> getBeforeExtraObjects(URI targetIdentity, InstanceContent ic, Lookup targetLookup) {
        return null;
    }

    public Collection<Artifact> getArtifacts(URI targetIdentity) {
        // The shared immutable empty list, so callers must not add to it.
        return Collections.EMPTY_LIST;
    }

    public Collection<Configuration> getConfigurations(URI targetIdentity, Lookup targetLookup) {
        if (!DBXTOOL_LAUNCHER_ENABLED) {
            return Collections.EMPTY_LIST;
        }
        // A fresh mutable list on each call, holding one configuration that carries this target's
        // URI.
        List<Configuration> result = new ArrayList<Configuration>();
        result.add(new LauncherConfiguration(targetIdentity));
        return result;
    }

    public Collection<Executor> getExecutors(URI targetIdentity, InstanceContent ic, Lookup targetLookup) {
        return Collections.EMPTY_LIST;
    }

    public Collection<Object> getAfterExtraObjects(URI targetIdentity, InstanceContent ic, Lookup targetLookup) {
        return null;
    }
    
}
