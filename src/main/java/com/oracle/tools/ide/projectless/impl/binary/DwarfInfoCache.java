/*
 * Memoizes per-binary facts read from DWARF: the kept compilation units, the linked libraries, and
 * whether the producer recorded a command line. Each public query looks up the URI and, on a miss,
 * calls cacheDwarfInfo. That method parses a local binary in-process with Dwarf and asks
 * RemoteJavaExecution about a remote one. A failed local parse stores nothing, so the next query
 * tries again. Entries sit in a synchronized WeakHashMap and last only while the key URI is
 * strongly reachable elsewhere.
 */
package com.oracle.tools.ide.projectless.impl.binary;

import com.oracle.tools.ide.projectless.utils.BinaryUtils;
import com.oracle.tools.ide.projectless.utils.ProjectlessLogger;
import com.oracle.tools.ide.projectless.utils.RemoteUtils;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URI;
import java.nio.channels.ClosedByInterruptException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;

import org.netbeans.modules.cnd.dwarfdiscovery.RemoteJavaExecution;
import org.netbeans.modules.cnd.dwarfdump.CompilationUnitInterface;
import org.netbeans.modules.cnd.dwarfdump.Dwarf;
import org.netbeans.modules.cnd.dwarfdump.exception.WrongFileFormatException;
import org.netbeans.modules.cnd.dwarfdump.reader.ElfReader;
import org.netbeans.modules.cnd.dwarfdump.source.SourceFile;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.netbeans.modules.remote.spi.FileSystemProvider;
import org.openide.util.Exceptions;

final class DwarfInfoCache {

    /**
     * Created eagerly with the class, and the only instance, because the constructor is private.
     */
    private static final DwarfInfoCache DEFAULT = new DwarfInfoCache();

    private DwarfInfoCache() {
    }
    /**
     * Keys are matched with equals. An entry disappears once its URI key object is no longer
     * strongly referenced.
     */
    private final Map<URI, DwarfCacheItem> cache = Collections.synchronizedMap(new WeakHashMap<URI, DwarfCacheItem>());

    /**
     * The shared instance; its map is synchronized, so threads may read and fill it at once.
     */
    public synchronized static DwarfInfoCache getDefault() {
        return DEFAULT;
    }

    public boolean hasDebugInfo(URI binary) {
        DwarfCacheItem result = cache.get(binary);
        if (result == null) {
            result = cacheDwarfInfo(binary);
        }
        // True whenever an entry exists. That covers any binary that parsed, even with zero units,
        // and every remote binary. False only when the parse failed.
        return result != null;
    }

    public List<SourceFile> getCompilationUnits(URI binary) {
        DwarfCacheItem result = cache.get(binary);
        if (result == null) {
            result = cacheDwarfInfo(binary);
        }
        // With no entry, the result is an empty list. A remote entry whose compile lines were
        // unavailable yields null here.
        return result != null ? result.sourceFiles : Collections.EMPTY_LIST;
    }

    public List<URI> getLibraries(URI binary) {
        DwarfCacheItem result = cache.get(binary);
        if (result == null) {
            result = cacheDwarfInfo(binary);
        }
        return result != null ? result.libraries : Collections.EMPTY_LIST;
    }

    public boolean producedByStudio(URI binary) {
        DwarfCacheItem result = cache.get(binary);
        if (result == null) {
            result = cacheDwarfInfo(binary);
        }
        // A flag still unset, because no unit was kept, reads as false.
        return result != null && result.isProducedByStudio != null ? result.isProducedByStudio : false;
    }

    private DwarfCacheItem cacheDwarfInfo(URI binary) {
        if (RemoteUtils.isLocal(binary)) {
            Dwarf dwarf = null;
            try {
                dwarf = new Dwarf(binary.getPath());
                DwarfCacheItem item = new DwarfCacheItem();
                List<SourceFile> list = new LinkedList<SourceFile>();
                for (Dwarf.CompilationUnitIterator iter = dwarf.iteratorCompilationUnits(); iter.hasNext();) {
                    CompilationUnitInterface cu = iter.next();
                    // Only units whose source file exists on the local disk are kept. The first
                    // kept unit sets the studio flag, true when its command line is non-null.
                    if (cu.getSourceFileName() != null && new File(cu.getSourceFileAbsolutePath()).exists()) {
                        if (item.isProducedByStudio == null) {
                            item.isProducedByStudio = cu.getCommandLine() != null;
                        }
                        try {
                            // A unit that fails to convert is printed and skipped, and iteration
                            // continues with the next.
                            list.add(SourceFile.createSourceFile(cu, false));
                        } catch (Exception ex) {
                            Exceptions.printStackTrace(ex);
                        }
                    }
                }
                item.sourceFiles = Collections.unmodifiableList(list);
                item.libraries = getLibrariesFromDwarf(dwarf);
                // The entry is stored only after every unit has been read and the libraries
                // collected.
                cache.put(binary, item);
                return item;
            } catch (WrongFileFormatException ex) {
                return null;
            } catch (ClosedByInterruptException ex) {
                // force cancel
                ProjectlessLogger.log(Level.FINE, ex);
                return null;
            } catch (InterruptedIOException ex) {
                // force cancel
                ProjectlessLogger.log(Level.FINE, ex);
                return null;
            } catch (IOException ex) {
                ex.printStackTrace(System.err);
                return null;
            } catch (Throwable ex) {
                ex.printStackTrace(System.err);
                return null;
            } finally {
                // Runs on every path out of the try, including the catches that return null, so
                // the reader is always released.
                if (dwarf != null) {
                    dwarf.dispose();
                }
            }
        } else {
            ExecutionEnvironment env = RemoteUtils.getExecutionEnvironment(binary);
            RemoteJavaExecution discovery = new RemoteJavaExecution(FileSystemProvider.getFileSystem(env));
            DwarfCacheItem item = new DwarfCacheItem();
            // Library names come from the list the remote discovery reports, each turned into a
            // URI carrying the host.
            item.libraries = getLibrariesFromElf(discovery.getDlls(binary.getPath()), env);
            List<SourceFile> compileLines = discovery.getCompileLines(binary.getPath(), false);
            if (compileLines != null) {
                item.sourceFiles = Collections.unmodifiableList(compileLines);
                // The loop only ever looks at the first unit. An empty command line there sets the
                // flag to false.
                for (SourceFile sourceFile : item.sourceFiles) {
                    if (item.isProducedByStudio == null) {
                        item.isProducedByStudio = !sourceFile.getCommandLine().isEmpty();
                        break;
                    }
                }
            }
            // A remote entry is cached even when compileLines was null, leaving sourceFiles null.
            cache.put(binary, item);
            return item;
        }
    }

    private List<URI> getLibrariesFromElf(ElfReader.SharedLibraries libraries, ExecutionEnvironment env) {
        List<URI> result = new LinkedList<URI>();
        if (libraries != null) {
            for (String dll : libraries.getDlls()) {
                result.add(BinaryUtils.toURIWithHost(RemoteUtils.getHostInfo(env), dll));
            }
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * An IOException from readPubNames is printed, and the libraries collected before it are
     * returned.
     */
    private List<URI> getLibrariesFromDwarf(Dwarf dwarf) {
        List<URI> result = new LinkedList<URI>();
        try {
            for (String dll : dwarf.readPubNames().getDlls()) {
                result.add(BinaryUtils.toURI(dll));
            }
        } catch (IOException ex) {
            Exceptions.printStackTrace(ex);
        }
        return Collections.unmodifiableList(result);
    }

    /**
     * Filled only by cacheDwarfInfo. isProducedByStudio has three states, where null means no unit
     * has decided it yet.
     */
    private final class DwarfCacheItem {

        private List<SourceFile> sourceFiles;
        private List<URI> libraries;
        private Boolean isProducedByStudio = null;

        private DwarfCacheItem() {
        }
    }
}
