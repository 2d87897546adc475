/*
 * Holds a target named by a URI and builds its lookup lazily. The first getLookup call fills an
 * InstanceContent from every registered TargetLookupContentProvider, plus an updater object that
 * lets others add or replace content later. update swaps in a new URI, replaces artifacts in the
 * existing lookup, and then notifies change listeners outside the lock. The URI sits in an
 * AtomicReference so getters read it without locking, while lookup building and updates are
 * serialised on one private lock.
 */
package com.oracle.tools.ide.projectless.impl;

import com.oracle.tools.ide.projectless.api.Artifact;
import com.oracle.tools.ide.projectless.api.Target;
import com.oracle.tools.ide.projectless.api.TargetLookupUpdater;
import com.oracle.tools.ide.projectless.api.Updatable;
import com.oracle.tools.ide.projectless.spi.TargetLookupContentProvider;
import com.oracle.tools.ide.projectless.utils.BinaryUtils;
import com.oracle.tools.ide.projectless.utils.ProcessUtils;
import com.oracle.tools.ide.projectless.utils.TargetUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

/**
 * This is default implementation of Target interface. It uses {@link TargetLookupContentProvider} services to
 * initialise content of lookup.
 * And also its uses {@link TargetLookupUpdater} for updating of already initialized Lookup content.
 * You can add change listeners to this target as {@link Updatable} too.
 * Updating a process target keeps its filter if the new URI has none.
 * 
 */

public final class DefaultTargetImpl implements Target, Updatable {

    /**
     * Null until the first getLookup call. It is built once and never rebuilt, so later URI
     * changes reach it only through replaced artifacts.
     */
    private Lookup lookup = null;
    /**
     * Backing store of the lookup, created up front so the updater can write to it, but filled
     * only in getLookup.
     */
    private final InstanceContent ic;
    private final AtomicReference<URI> targetIdentityRef;
    private final Object lock = new Object();
    /**
     * Registered listeners, kept without duplicates and guarded by their own monitor rather than
     * lock, so notifying them never needs the target lock.
     */
    private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();

    DefaultTargetImpl(URI uri) {
        this.targetIdentityRef = new AtomicReference<URI>(uri);
        ic = new InstanceContent();
    }

    @Override
    public String getDisplayName() {
        return TargetUtils.getDisplayName(targetIdentityRef.get());
    }

    @Override
    public URI getTargetIdentity() {
        return targetIdentityRef.get();
    }

    /**
     * Adds each object of a provider's collection to the content one at a time.
     */
    private static void addAll(InstanceContent ic, Collection objects) {
        for (Object obj : objects) {
            ic.add(obj);
        }
    }

    @Override
    public Lookup getLookup() {
        synchronized (lock) {
            // Read under the lock, so an update running at the same moment cannot leave the lookup
            // built from the previous URI.
            URI targetIdentity = targetIdentityRef.get();
            if (lookup == null) {
                lookup = new AbstractLookup(ic);
                // The updater is added before any provider runs, so providers handed ic and lookup
                // below can already find TargetLookupUpdater in it.
                ic.add(new TargetLookupUpdaterImpl());

                // For each provider the order is before-extras, artifacts, configurations,
                // executors, then after-extras. A null result from any step adds nothing, and the
                // next step still runs.
                for (TargetLookupContentProvider contentProvider : Lookup.getDefault().lookupAll(TargetLookupContentProvider.class)) {
                    Collection tmp = contentProvider.getBeforeExtraObjects(targetIdentity, ic, lookup);
                    if (tmp != null) {
                        addAll(ic, tmp);
                    }
                    tmp = contentProvider.getArtifacts(targetIdentity);
                    if (tmp != null) {
                        addAll(ic, tmp);
                    }
                    tmp = contentProvider.getConfigurations(targetIdentity, lookup);
                    if (tmp != null) {
                        addAll(ic, tmp);
                    }
                    tmp = contentProvider.getExecutors(targetIdentity, ic, lookup);
                    if (tmp != null) {
                        addAll(ic, tmp);
                    }
                    tmp = contentProvider.getAfterExtraObjects(targetIdentity, ic, lookup);
                    if (tmp != null) {
                        addAll(ic, tmp);
                    }
                }
            }
            return lookup;
        }
    }

    @Override
    public void update(URI newURI, Object... extra) {
        synchronized (lock) {
            URI targetIdentity = targetIdentityRef.get();
            // Example: if the current process URI carries a filter and newURI carries none, the
            // old filter is added to newURI under PROCESS_FILTER_FRAGMENT, so the filter survives
            // the update.
            if (ProcessUtils.isProcess(targetIdentity)) {
                String filter = ProcessUtils.getFilter(targetIdentity);
                if (filter != null && ProcessUtils.getFilter(newURI) == null) {
                    newURI = BinaryUtils.addAdditionalInfo(newURI, ProcessUtils.PROCESS_FILTER_FRAGMENT, filter);
                }
            }
            // This is a reference comparison, so an equal but distinct URI object still triggers
            // the artifact refresh.
            if (newURI != targetIdentity) {
                for (TargetLookupContentProvider contentProvider : Lookup.getDefault().lookupAll(TargetLookupContentProvider.class)) {
                    Collection<Artifact> artifacts = contentProvider.getArtifacts(newURI);
                    if (artifacts != null) {
                        // Re-enters getLookup under the same reentrant monitor, which builds the
                        // lookup first if it does not exist yet.
                        TargetLookupUpdater updater = getLookup().lookup(TargetLookupUpdater.class);
                        for (Artifact artifact : artifacts) {
                            updater.replaceInInstanceContent(artifact.getClass(), artifact);
                        }
                    }
                }
            }
            // The new URI is stored only after its artifacts are in place and while still holding
            // the lock, so a concurrent getLookup cannot observe a half-done swap.
            targetIdentityRef.set(newURI);
        }
        // Listeners run after the lock is released, so a listener may call back into this target
        // without blocking.
        notifyChanged();
    }

    private void notifyChanged() {
        List<ChangeListener> ll;
        synchronized(listeners) {
            // Iterates a copy, so a listener that registers another listener during notification
            // does not disturb the loop.
            ll = new ArrayList<ChangeListener>(listeners);
        }
        for(ChangeListener l : ll) {
            // Each listener gets its own ChangeEvent whose source is this target.
            l.stateChanged(new ChangeEvent(this));
        }
    }

    @Override
    public void addChangeListener(ChangeListener l) {
        synchronized(listeners) {
            if ( ! listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    /**
     * Placed in the lookup so other code can change this target's content after initialisation.
     */
    class TargetLookupUpdaterImpl implements TargetLookupUpdater {

        @Override
        public void addToInstanceContent(Object obj) {
            DefaultTargetImpl.this.ic.add(obj);
        }

        @Override
        public void replaceInInstanceContent(Class clazz, Object obj) {
            // The updater is only reachable through the built lookup, so the field is already set
            // here. If several instances match clazz, only the one found first is removed before
            // obj is added.
            Object objectToRemove = lookup.lookup(clazz);
            if (objectToRemove != null) {
                ic.remove(objectToRemove);
            }
            ic.add(obj);
        }
    }
}
