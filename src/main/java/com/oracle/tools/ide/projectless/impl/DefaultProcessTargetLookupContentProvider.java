/*
 * Supplies target lookup content when the target URI names a running process. It asks the
 * ProcessInformationProvider registered under "cnd/projectless" for the process's binary path. It
 * then reuses ContentProviderUtils to build the binary artifact, sources artifact and run
 * configuration for that path rather than for the process URI. No executors or extra objects are
 * contributed.
 */
package com.oracle.tools.ide.projectless.impl;

import com.oracle.tools.ide.projectless.api.Artifact;
import com.oracle.tools.ide.projectless.api.Configuration;
import com.oracle.tools.ide.projectless.api.Executor;
import com.oracle.tools.ide.projectless.api.sources.SourcesArtifact;
import com.oracle.tools.ide.projectless.spi.TargetLookupContentProvider;
import com.oracle.tools.ide.projectless.spi.process.ProcessInformationProvider;
import com.oracle.tools.ide.projectless.utils.ProcessUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.openide.util.Lookup;
import org.openide.util.lookup.InstanceContent;
import org.openide.util.lookup.Lookups;

public class DefaultProcessTargetLookupContentProvider implements TargetLookupContentProvider {

    @Override
    public Collection<Object> getBeforeExtraObjects(URI targetIdentity, InstanceContent ic, Lookup targetLookup) {
        return null; // not used here
    }

    @Override
    public Collection<Artifact> getArtifacts(URI targetIdentity) {
        // The capacity of 3 fits the process, binary and sources artifacts.
        List<Artifact> result = new ArrayList<Artifact>(3);
        if (ProcessUtils.isProcess(targetIdentity)) {
            ProcessInformationProvider pip = Lookups.forPath("cnd/projectless").lookup(ProcessInformationProvider.class); // NOI18N
            // Without a process information provider the list stays empty, and even the process
            // artifact is left out.
            if (pip != null) {
                result.add(new ProcessArtifactImpl(targetIdentity));
                ProcessInformationProvider.ProcessInformation pi = pip.getProcessInformation(targetIdentity);
                // With no known binary path, only the process artifact is returned.
                if (pi.getBinaryPath() != null) {
                    // The binary and sources artifacts are identified by the binary path, not by
                    // the process URI.
                    result.add(ContentProviderUtils.getBinaryArtifact(pi.getBinaryPath()));
                    SourcesArtifact sources = ContentProviderUtils.getSourcesArtifact(pi.getBinaryPath());
                    if (sources != null)
                        result.add(sources);
                }
            }
        }
         return result;
    }

    @Override
    public Collection<Configuration> getConfigurations(URI targetIdentity, Lookup targetLookup) {
         List<Configuration> result = new ArrayList<Configuration>(1);
        if (ProcessUtils.isProcess(targetIdentity)) {
            ProcessInformationProvider pip = Lookups.forPath("cnd/projectless").lookup(ProcessInformationProvider.class); // NOI18N
            if (pip != null) {
                ProcessInformationProvider.ProcessInformation pi = pip.getProcessInformation(targetIdentity);
                // A run configuration is made only when a binary path is known. It uses that path,
                // so the process's binary is what gets run.
                if (pi.getBinaryPath() != null) {
                    result.add(ContentProviderUtils.getRunConfiguration(pi.getBinaryPath()));
                }
            }
        }
        return result;
    }

    @Override
    public Collection<Executor> getExecutors(URI targetIdentity, InstanceContent ic, Lookup targetLookup) {
        return null; // not used here
    }

    @Override
    public Collection<Object> getAfterExtraObjects(URI targetIdentity, InstanceContent ic, Lookup targetLookup) {
        return null; // not used here
    }
}
