package com.oracle.tools.ide.projectless.api;

import com.oracle.tools.ide.projectless.spi.TargetCreator;
import com.oracle.tools.ide.projectless.spi.TargetPersistenceProvider;
import com.oracle.tools.ide.projectless.spi.TargetUpdater;
import com.oracle.tools.ide.projectless.utils.TargetUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ChangeListener;

import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.lookup.Lookups;

/*
 * This class is responsible for getting/deleting/caching all targets
 */
public final class TargetManager {
    // cache map for being able to have only one instance of target with one targetIdentity
    private static final Map<URI, Target> targetsCache = new HashMap<URI, Target>();
    /**
     * Inverse of targetsCache so forgetTarget can find a target's key; both maps change together
     * under lock.
     */
    private static final Map<Target, URI> reversedTargetsCache = new HashMap<Target, URI>();
    /**
     * Guards both cache maps; slow calls such as loaders, creators, updaters and savers run
     * outside it.
     */
    private static final Object lock = new Object();

    private TargetManager() {
    }

    /**
     * Resolves an identity to one shared Target: first the cache, then persisted loaders, then
     * creators. A URI with no ID, or one nobody can supply, yields a fresh unknown target that is
     * never cached.
     */
    public static Target getTarget(URI targetIdentity) {
        return getTarget(targetIdentity, !TargetUtils.isTargetIdentity(targetIdentity));
    }

    /**
     * As getTarget(URI); with update false the data a full URI carries is not applied, so a target
     * loaded from its saved state keeps its settings and a cached one keeps its current ones.
     */
    public static Target getTarget(URI targetIdentity, boolean update) {
        URI id = TargetUtils.getTargetID(targetIdentity);
        if (id != null) { // if id == null -> it's unknown target
            // check targets cache
            Target result;
            synchronized (lock) {
                result = targetsCache.get(id);
            }
            if (result != null) {
                // A full URI may carry more than the bare identity, so updaters apply that extra
                // data to the cached target.
                if (update) { // update target
                    for (TargetUpdater updater : Lookup.getDefault().lookupAll(TargetUpdater.class)) {
                        updater.updateTarget(result, targetIdentity);
                    }
                }
                return result;
            }
            // trying to load using loader
            for (TargetPersistenceProvider provider : Lookups.forPath("cnd/projectless").lookupAll(TargetPersistenceProvider.class)) {
                TargetPersistenceProvider.TargetLoader loader = provider.getLoader(targetIdentity);
                if (loader != null) {
                    result = loader.loadTarget();
                    // Another thread may have loaded the same ID meanwhile; the first one cached
                    // wins, this result is dropped, and the update goes to the one cached.
                    synchronized (lock) {
                        Target old = targetsCache.get(id);
                        if (old != null) {
                            result = old;
                        } else {
                            targetsCache.put(id, result);
                            reversedTargetsCache.put(result, id);
                        }
                    }
                    if (update) { // update target
                        for (TargetUpdater updater : Lookup.getDefault().lookupAll(TargetUpdater.class)) {
                            updater.updateTarget(result, targetIdentity);
                        }
                    }
                    return result;
                }
            }
            // trying to load using targetCreator
            for (TargetCreator creator : Lookups.forPath("cnd/projectless").lookupAll(TargetCreator.class)) {
                // Creators are tried in lookup order; the first non-null result is used.
                result = creator.createTarget(targetIdentity);
                if (result != null) {
                    synchronized (lock) {
                        Target old = targetsCache.get(id);
                        if (old != null) {
                            return old;
                        }
                        targetsCache.put(id, result);
                        reversedTargetsCache.put(result, id);
                        return result;
                    }
                }
            }
        }
        // there is no more target!
        return new Target() {

            @Override
            public String getDisplayName() {
                return NbBundle.getMessage(TargetManager.class, "UNKNOWN_TARGET_TYPE"); // NOI18N
            }

            @Override
            public URI getTargetIdentity() {
                return null;
            }

            @Override
            public Lookup getLookup() {
                return Lookup.EMPTY;
            }

            @Override
            public void addChangeListener(ChangeListener l) {
            }
        };
    }

    // returns the target previously cached under the new identity, if any
    public static Target updateTarget(URI oldTargetIdentity, URI newTargetIdentity) {
        // Moves the cached target from the old ID to the new one and keeps the same Target
        // instance.
        URI id = TargetUtils.getTargetID(oldTargetIdentity);
        URI newID = TargetUtils.getTargetID(newTargetIdentity);
        Target oldTarget = null;
        if (id != null) {
            Target target;
            synchronized (lock) {
                target = targetsCache.get(id);
            }
            if (target != null) {
                // Drops the persisted state and both cache entries before the target is put back
                // under newID; the savers run outside the lock.
                forgetTarget(target);
                synchronized (lock) {
                    // put returns whatever target was cached under newID; that one is removed from
                    // the reverse map and returned.
                    oldTarget = targetsCache.put(newID, target);
                    reversedTargetsCache.remove(oldTarget);
                    reversedTargetsCache.put(target, newID);
                }
                if (!TargetUtils.isTargetIdentity(oldTargetIdentity)) {
                    for (TargetUpdater updater : Lookup.getDefault().lookupAll(TargetUpdater.class)) {
                        if (updater.canUpdate(target)) {
                            updater.updateTarget(target, newTargetIdentity, TargetUpdater.UpdateMode.ALL);
                        }
                    }
                }
            }
        }
        return oldTarget;
    }

    /**
     * Pushes data carried by the URI into an already cached target; NOT_EMPTY mode, unlike ALL in
     * the move above. An uncached ID is ignored.
     */
    public static void updateTarget(URI targetIdentity) {
        URI id = TargetUtils.getTargetID(targetIdentity);
        if (id != null) {
            Target target;
            synchronized (lock) {
                target = targetsCache.get(id);
            }
            if (target != null) {
                if (!TargetUtils.isTargetIdentity(targetIdentity)) {
                    for (TargetUpdater updater : Lookup.getDefault().lookupAll(TargetUpdater.class)) {
                        updater.updateTarget(target, targetIdentity, TargetUpdater.UpdateMode.NOT_EMPTY);
                    }
                }
            }
        }
    }

    /**
     * Only cached targets are forgotten; the first saver that reports success stops the search.
     */
    public static void forgetTarget(Target target) {
        URI uri;
        synchronized (lock) {
            uri = reversedTargetsCache.get(target);
        }
        if (uri != null) {
            for (TargetPersistenceProvider provider : Lookups.forPath("cnd/projectless").lookupAll(TargetPersistenceProvider.class)) {
                TargetPersistenceProvider.TargetSaver saver = provider.getSaver(target.getTargetIdentity());
                if (saver != null) {
                    if (saver.forgetTarget(target)) {
                        break;
                    }
                }
            }
            // Cache entries are removed even when no saver succeeded.
            synchronized (lock) {
                targetsCache.remove(uri);
                reversedTargetsCache.remove(target);
            }
        }
    }

    public static void saveAllTargets() {
        Set<Map.Entry<URI, Target>> entries;
        synchronized (lock) {
            // A copy, so targets resolved meanwhile do not break the iteration outside the lock.
            entries = new HashSet<Map.Entry<URI, Target>>(targetsCache.entrySet());
        }
        for (Map.Entry<URI, Target> entry : entries) {
            for (TargetPersistenceProvider provider : Lookups.forPath("cnd/projectless").lookupAll(TargetPersistenceProvider.class)) {
                Target target = entry.getValue();
                URI targetIdentity = target.getTargetIdentity();
                TargetPersistenceProvider.TargetSaver saver = provider.getSaver(targetIdentity);
                if (saver != null) {
                    // Each target is saved by the first provider whose saver reports success.
                    if (saver.saveTarget(target)) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Lists persisted identities from every provider, in provider order; a duplicate is kept.
     */
    public static List<URI> getTargetsList() {
        List<URI> result = new LinkedList<URI>();
        for (TargetPersistenceProvider provider : Lookups.forPath("cnd/projectless").lookupAll(TargetPersistenceProvider.class)) {
            result.addAll(provider.getTargetsList());
        }
        return result;
    }
}
