/*
 * Supplies, for each target, a lifecycle object that builds a CodeModelProject when the target
 * becomes visible in the UI and tears it down when the target is hidden. The other four provider
 * hooks return null. Both lifecycle callbacks hand their work to a single-thread RequestProcessor,
 * so construction and teardown run one at a time in posting order. That ordering is what lets the
 * anonymous lifecycle share its cmp and settings fields without locking. When
 * CODE_ASSISTANCE_ENABLED is false, no lifecycle is registered at all.
 */
package com.oracle.tools.ide.projectless.impl.codemodel;

import com.oracle.tools.ide.projectless.api.Artifact;
import com.oracle.tools.ide.projectless.api.BinaryArtifact;
import com.oracle.tools.ide.projectless.api.Configuration;
import com.oracle.tools.ide.projectless.api.Executor;
import com.oracle.tools.ide.projectless.api.Target;
import com.oracle.tools.ide.projectless.api.lifecycle.VisualizationLifecycle;
import com.oracle.tools.ide.projectless.api.sources.SourcesArtifact;
import com.oracle.tools.ide.projectless.impl.project.TargetProject;
import com.oracle.tools.ide.projectless.spi.TargetLookupContentProvider;
import com.oracle.tools.ide.projectless.utils.RemoteUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.netbeans.modules.cnd.api.project.NativeProjectRegistry;
import org.openide.util.Lookup;
import org.openide.util.RequestProcessor;
import org.openide.util.lookup.InstanceContent;

public class CodeModelManagerProvider implements TargetLookupContentProvider {

/**
 * One worker thread means posted tasks never overlap and run in the order they were posted; the
 * lifecycle's unsynchronized fields depend on this.
 */
private static final RequestProcessor RP = new RequestProcessor("CodeModelManagerProvider", 1); // NOI18N

@Override
public Collection<Object> getBeforeExtraObjects(URI targetIdentity, InstanceContent ic, Lookup targetLookup) {
    return null;
}

@Override
public Collection<Artifact> getArtifacts(URI targetIdentity) {
    return null;
}

@Override
public Collection<Configuration> getConfigurations(URI targetIdentity, Lookup targetLookup) {
    return null;
}

@Override
public Collection<Executor> getExecutors(URI targetIdentity, InstanceContent ic, Lookup targetLookup) {
    return null;
}

@Override
public Collection<Object> getAfterExtraObjects(URI targetIdentity, InstanceContent ic, Lookup targetLookup) {
    // With code assistance switched off, an empty list is returned, so no lifecycle is added and
    // no code-model project is ever built for any target.
    if (!CodeModelProject.CODE_ASSISTANCE_ENABLED) {
        return Collections.<Object>emptyList();
    }

    List<Object> result = new ArrayList<Object>(1);

    result.add(new VisualizationLifecycle() {
        // Set and read only on RP's one worker thread.
        private CodeModelProject cmp = null;
        private NativeProjectSettingsImpl settings = null;

        @Override
        public void onVisibleInUI(Target target, Lookup lookup) {
            final SourcesArtifact sources = target.getLookup().lookup(SourcesArtifact.class);
            final TargetProject project = lookup.lookup(TargetProject.class);
            final InstanceContent ic = lookup.lookup(InstanceContent.class);
            final BinaryArtifact binary = target.getLookup().lookup(BinaryArtifact.class);

            // All four lookups must be present; if any is missing, nothing is posted, and a later
            // hide task finds cmp null and does nothing.
            if (sources != null && project != null && ic != null && binary != null) {
                RP.post(new Runnable() {
                    @Override
                    public void run() {
                        // Built on the worker rather than the calling thread because the
                        // constructor walks every source file and resolves its file object; the
                        // execution environment is derived from the binary's location.
                        cmp = new CodeModelProject(project, sources, RemoteUtils.getExecutionEnvironment(binary.getLocation()));
                        settings = new NativeProjectSettingsImpl(project);

                        // Project and settings are published in the target's lookup, then the
                        // project is registered with the native project registry so the code model
                        // picks it up.
                        ic.add(cmp);
                        ic.add(settings);
                        NativeProjectRegistry.getDefault().register(cmp);
                    }
                });
            }
        }

        @Override
        public void onHiddenFromUI(Target target, Lookup lookup) {
            final InstanceContent ic = lookup.lookup(InstanceContent.class);
            // Posted after any construction task still queued, so it finds the cmp that one sets;
            // nothing to tear down if the target was never shown.
            RP.post(new Runnable() {
                @Override
                public void run() {
                    if (cmp != null) {
                        // Unregisters first (passing false as-is), then dispose detaches every
                        // file item from its DataObject's NativeFileItemSet, then both objects
                        // leave the lookup.
                        NativeProjectRegistry.getDefault().unregister(cmp, false);
                        cmp.dispose();
                        if (ic != null) {
                            ic.remove(cmp);
                            ic.remove(settings);
                        }
                        // Resetting cmp makes a repeated hide without a new show a no-op; settings
                        // is not cleared but is replaced on the next show.
                        cmp = null;
                    }
                }
            });
        }
    });

    return result;
}

}
