/*
 * Persists targets on disk. Each target gets a directory under a working directory, and the Saver
 * and Loader objects in its lookup and in nested lookup providers write and read that directory. A
 * shared list file records the saved target URIs. It is read once into a static set that compares
 * target IDs and is rewritten after each save or forget. A static read/write lock covers the list
 * and the directories: loads take the read lock, while saves and forgets take the write lock. A
 * null working directory turns persistence off, so the list is empty and loader and saver requests
 * return null.
 */
package com.oracle.tools.ide.projectless.impl;

import com.oracle.tools.ide.projectless.api.Target;
import com.oracle.tools.ide.projectless.api.persistence.Loader;
import com.oracle.tools.ide.projectless.api.persistence.Saver;
import com.oracle.tools.ide.projectless.spi.TargetPersistenceProvider;
import com.oracle.tools.ide.projectless.utils.TargetUtils;
import com.oracle.tools.ide.projectless.utils.Utils;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.util.Utilities;

/**
 * Default implementation of TargetPersistenceProvider. By default it uses TMPDIR/projectless as the storage for every
 * target.
 * Warning: This persistence provider uses lock mechanism for every lookup objects read/write.
 *
 */
public class DefaultTargetPersistenceProvider implements TargetPersistenceProvider {

    /**
     * System property that, when set, overrides every other storage location.
     */
    public static final String DEFAULT_STORAGE_DIR_PROPERTY = "projectless.storage.directory";
    /**
     * Name of the file inside the working directory that holds the saved target URIs.
     */
    public static final String TARGET_LIST_FILE = "pltargets.list";
    public static final String PROJECTLESS_DIRECTORY = "projectless";

    /**
     * Null means no storage. Subclasses may relocate or disable storage through
     * setWorkingDirectory.
     */
    private File workingDirectory = null;

    /**
     * A set that compares target IDs, so URIs that map to the same ID count as one entry: add
     * replaces a target's earlier URI and remove drops it whichever URI it was stored under.
     */
    private static final class TargetsList extends HashSet<URI> {

        @Override
        public boolean contains(Object o) {
            // Linear scan comparing target IDs rather than hashes, so two URIs with the same ID
            // match even when their text differs.
            if (o instanceof URI) {
                for (URI uri : this) {
                    if (TargetUtils.getTargetID(uri).equals(TargetUtils.getTargetID((URI) o))) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public boolean add(URI uri) {
            // Removing first means a re-saved target keeps only its newest URI, so the set never
            // holds two URIs with one ID.
            remove(uri);
            return super.add(uri);
        }

        @Override
        public boolean remove(Object o) {
            // Keeps scanning after a match and drops every entry with that ID.
            boolean removed = false;
            if (o instanceof URI) {
                URI id = TargetUtils.getTargetID((URI) o);
                for (Iterator<URI> it = iterator(); it.hasNext();) {
                    if (TargetUtils.getTargetID(it.next()).equals(id)) {
                        it.remove();
                        removed = true;
                    }
                }
            }
            return removed;
        }
    };

    /**
     * Shared by all instances and subclasses. It is loaded lazily by initTargetList from the
     * working directory of the first instance that needs it.
     */
    private static TargetsList targetsList = null;
    /**
     * Static as well, so file access is serialised across all instances.
     */
    private final static ReadWriteLock rwlock = new ReentrantReadWriteLock();

    /**
     * Precedence is the storage property first, then the netbeans.user directory, then the
     * temporary directory. For example, with netbeans.user set to /u and no property, the
     * directory is /u/projectless.
     */
    public DefaultTargetPersistenceProvider() {
        // Default location is TMPDIR(os specific)/projectless
        workingDirectory = new File(System.getProperty("java.io.tmpdir") + File.separator + PROJECTLESS_DIRECTORY);

        String dir = System.getProperty(DEFAULT_STORAGE_DIR_PROPERTY);
        if (dir != null) {
            workingDirectory = new File(dir);
        } else {
            if ((dir = System.getProperty("netbeans.user")) != null) {
                workingDirectory = new File(dir + File.separator + PROJECTLESS_DIRECTORY);
            }
        }
    }

    protected File getWorkingDirectory() {
        return workingDirectory;
    }

    protected void setWorkingDirectory(File workingDirectory) {
        this.workingDirectory = workingDirectory;
    }

    private void saveTargetList() {
        File targetListFile = new File(workingDirectory, TARGET_LIST_FILE);
        // Creates the working directory on the first save so the list file can be written.
        if (!targetListFile.getParentFile().exists()) {
            targetListFile.getParentFile().mkdirs();
        }
        // Each URI is written in its ASCII form, the same text restoreTargetList parses back.
        Utils.saveToFile(Utilities.toURI(targetListFile), new Utils.ObjectToStringConverter<URI>() {

            @Override
            public String convert(URI obj) {
                return obj.toASCIIString();
            }
        }, targetsList);
    }

    private TargetsList restoreTargetList() {
        File targetListFile = new File(workingDirectory, TARGET_LIST_FILE);
        TargetsList result = new TargetsList();
        if (targetListFile.exists()) {
            Utils.loadFromFile(Utilities.toURI(targetListFile), new Utils.StringToObjectConverter<URI>() {

                @Override
                public URI convert(String text) {
                    try {
                        // Trimming stops surrounding whitespace in stored text from breaking
                        // parsing. Unparsable text is reported and converts to null.
                        return new URI(text.trim());
                    } catch (URISyntaxException ex) {
                        Exceptions.printStackTrace(ex);
                        return null;
                    }
                }
            }, result);
        }
        return result;
    }

    private void initTargetList() {
        // Several threads may hold the read lock together, so the lazy load still needs its own
        // class-level exclusion.
        synchronized (DefaultTargetPersistenceProvider.class) {
            if (targetsList == null) {
                targetsList = restoreTargetList();
            }
        }
    }

    private void deleteRecursively(File parent) {
        if (parent.isDirectory()) {
            // Children are deleted first because File.delete fails on a non-empty directory.
            for (File child : parent.listFiles()) {
                deleteRecursively(child);
            }
        }
        parent.delete();
    }

    @Override
    public List<URI> getTargetsList() {
        if (workingDirectory == null) {
            return Collections.emptyList();
        }

        Lock lock = rwlock.readLock();
        lock.lock();
        try {
            initTargetList();
            // Returns a read-only copy, so callers neither see later changes nor iterate the live
            // set outside the lock.
            return Collections.unmodifiableList(new ArrayList<URI>(targetsList));
        } finally {
            lock.unlock();
        }
    }

    @Override
    public TargetLoader getLoader(final URI targetIdentity) {

        if (workingDirectory == null) {
            return null;
        }

        // Because contains compares target IDs, a URI with a different query still finds its
        // stored entry.
        Lock readLock = rwlock.readLock();
        readLock.lock();
        try {
            initTargetList();
            // Targets never saved get no loader, even though their directory may be absent anyway.
            if (!targetsList.contains(targetIdentity)) {
                return null;
            }
        } finally {
            readLock.unlock();
        }

        // The loader checks the directory again when called, because the target may have been
        // forgotten in between.
        return new TargetLoader() {

            @Override
            public Target loadTarget() {

                Lock lock = rwlock.readLock();
                lock.lock();
                try {

                    // The directory name comes from TargetUtils.getFileName of the requested URI,
                    // the same mapping the saver uses.
                    File saveDir = new File(workingDirectory, TargetUtils.getFileName(targetIdentity));

                    // A fresh target is created on every call, and loading goes through the Loader
                    // objects in its newly built lookup.
                    Target target = DefaultTargetCreator.createTargetFromURI(targetIdentity);
                    // A missing or empty directory yields the fresh target with nothing loaded.
                    if (saveDir.exists() && saveDir.list().length > 0) {
                        Loader loader = target.getLookup().lookup(Loader.class);
                        if (loader != null) {
                            loader.load(Utilities.toURI(saveDir));
                        }

                        // Every nested lookup provider gets the chance to load from the same
                        // directory after the top-level loader.
                        for (Lookup.Provider obj : target.getLookup().lookupAll(Lookup.Provider.class)) {
                            loader = obj.getLookup().lookup(Loader.class);
                            if (loader != null) {
                                loader.load(Utilities.toURI(saveDir));
                            }
                        }
                    }
                    return target;
                } finally {
                    lock.unlock();
                }
            }
        };
    }

    @Override
    public TargetSaver getSaver(final URI targetIdentity) {
        if (workingDirectory == null) {
            return null;
        }

        // Unlike getLoader, a saver is returned even for a target not yet listed, since saving
        // adds it.
        return new TargetSaver() {

            @Override
            public boolean saveTarget(Target target) {
                Lock lock = rwlock.writeLock();
                lock.lock();
                try {
                    File saveDir = new File(workingDirectory, TargetUtils.getFileName(targetIdentity));
                    // mkdirs also creates the working directory if needed.
                    saveDir.mkdirs();
                    Saver saver = target.getLookup().lookup(Saver.class);
                    if (saver != null) {
                        saver.save(Utilities.toURI(saveDir));
                    }

                    for (Lookup.Provider obj : target.getLookup().lookupAll(Lookup.Provider.class)) {
                        saver = obj.getLookup().lookup(Saver.class);
                        if (saver != null) {
                            saver.save(Utilities.toURI(saveDir));
                        }
                    }

                    // The list is updated only after all savers have run, and it records the URI
                    // given to getSaver rather than the target's current identity.
                    initTargetList();
                    targetsList.add(targetIdentity);
                    saveTargetList();
                } finally {
                    lock.unlock();
                }
                // The result is true whenever the method returns normally.
                return true;
            }

            @Override
            public boolean forgetTarget(Target target) {
                Lock lock = rwlock.writeLock();
                lock.lock();
                try {
                    // Savers are told to forget before the directory is deleted, so they can still
                    // reach its contents.
                    File saveDir = new File(workingDirectory, TargetUtils.getFileName(targetIdentity));
                    Saver saver = target.getLookup().lookup(Saver.class);
                    if (saver != null) {
                        saver.forget(Utilities.toURI(saveDir));
                    }

                    for (Lookup.Provider obj : target.getLookup().lookupAll(Lookup.Provider.class)) {
                        saver = obj.getLookup().lookup(Saver.class);
                        if (saver != null) {
                            saver.forget(Utilities.toURI(saveDir));
                        }
                    }

                    deleteRecursively(saveDir);

                    initTargetList();
                    // Removal by ID drops the entry even when it was stored under a URI with
                    // different text.
                    targetsList.remove(targetIdentity);
                    saveTargetList();
                } finally {
                    lock.unlock();
                }

                return true;
            }
        };
    }

}
