/*
 * Supplies target lookup content when the target URI is an executable or a dynamic library. For
 * such targets, getArtifacts gives a binary artifact and, if one exists, a sources artifact.
 * getConfigurations gives a run configuration. getExecutors builds a run executor for every
 * target, whatever its kind. It uses the target lookup and the execution environment taken from
 * the identity. No extra objects are added before or after, and both of those hooks return null.
 */
package com.oracle.tools.ide.projectless.impl;

import com.oracle.tools.ide.projectless.api.Artifact;
import com.oracle.tools.ide.projectless.api.Configuration;
import com.oracle.tools.ide.projectless.api.Executor;
import com.oracle.tools.ide.projectless.api.sources.SourcesArtifact;
import com.oracle.tools.ide.projectless.spi.TargetLookupContentProvider;
import com.oracle.tools.ide.projectless.utils.BinaryUtils;
import com.oracle.tools.ide.projectless.utils.RemoteUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.openide.util.Lookup;
import org.openide.util.lookup.InstanceContent;

public class DefaultBinaryTargetLookupContentProvider implements TargetLookupContentProvider {

    @Override
    public Collection<Object> getBeforeExtraObjects(URI targetIdentity, InstanceContent ic, Lookup targetLookup) {
        return null;
    }

    @Override
    public Collection<Artifact> getArtifacts(URI targetIdentity) {
        // The capacity of 2 fits the binary artifact plus an optional sources artifact. Targets of
        // any other kind get an empty list, not null.
        List<Artifact> result = new ArrayList<Artifact>(2);
        if (BinaryUtils.isExecutable(targetIdentity) || BinaryUtils.isDynamicLibrary(targetIdentity)) {
            result.add(ContentProviderUtils.getBinaryArtifact(targetIdentity));
            SourcesArtifact sources = ContentProviderUtils.getSourcesArtifact(targetIdentity);
            // Null means no source-roots provider is registered. The binary artifact is still
            // returned on its own.
            if (sources != null)
                result.add(sources);
        }
        return result;
    }

    @Override
    public Collection<Configuration> getConfigurations(URI targetIdentity, Lookup targetLookup) {
        List<Configuration> result = new ArrayList<Configuration>(1);
        // The same test as in getArtifacts, so a run configuration appears exactly when the binary
        // artifacts do.
        if (BinaryUtils.isExecutable(targetIdentity) || BinaryUtils.isDynamicLibrary(targetIdentity)) {
            result.add(ContentProviderUtils.getRunConfiguration(targetIdentity));
        }
        return result;
    }

    @Override
    public Collection<Executor> getExecutors(URI targetIdentity, InstanceContent ic, Lookup targetLookup) {
        List<Executor> result = new ArrayList<Executor>(1);
        // This executor is not gated by the binary-kind test, unlike the artifacts and
        // configurations.
        result.add(new RunExecutorImpl(targetLookup, RemoteUtils.getExecutionEnvironment(targetIdentity)));
        return result; 
    }

    @Override
    public Collection<Object> getAfterExtraObjects(URI targetIdentity, InstanceContent ic, Lookup targetLookup) {
        return null;
    }
}
