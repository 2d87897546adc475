/*
 * Encodes a binary launch as a URI and decodes it back. Executables use the executable scheme,
 * with the host as authority, the program as path, the arguments joined by & in the query, and wd
 * and env entries in the fragment. Paths that look like shared libraries use the dynamiclibrary
 * scheme and carry no query. Every toURI overload ends in toURI(host, commandLine, File), which
 * the four-argument form extends with a fragment, while parseURI and extractAdditionalInfo read
 * the parts back through parseFragment. ProcessUtils reuses the fragment helpers and the // path
 * prefix.
 */
package com.oracle.tools.ide.projectless.utils;

import com.oracle.tools.ide.projectless.api.BinaryArtifact;
import com.oracle.tools.ide.projectless.api.CompilationUnitProducer;
import com.oracle.tools.ide.projectless.spi.binary.BinaryInformationProvider;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.openide.util.Exceptions;
import org.openide.util.lookup.Lookups;

/**
 * Utility for handling URIs that map to binary files.
 * 
 */
public final class BinaryUtils {
    
    /**
     * Scheme for executables, including the placeholder built for a null command line; isBinary
     * accepts only this scheme.
     */
    public static final String EXECUTABLE_SCHEME = "executable";
    /**
     * Scheme chosen by toURI when the program name matches the shared-library pattern; such URIs
     * keep no arguments.
     */
    public static final String DYNAMIC_LIBRARY_SCHEME = "dynamiclibrary";
    /**
     * Host assumed when a URI has no authority, and used by the overloads that take no host.
     */
    public static final String LOCALHOST = "localhost";
    /**
     * Prepended to a relative program path because the multi-part URI constructor rejects a
     * relative path alongside a scheme; getPath and ProcessUtils.getPID strip it again, so ls is
     * stored as //ls.
     */
    public static final String REL_PATH_PREFIX = "//";
    
    private static final String ENVIRONMENT = "env";
    private static final String WORKING_DIRECTORY = "wd";
    /**
     * Fragment entries are field:value pairs joined by commas, for example wd:/tmp,env:...
     */
    private static final String ADDITIONAL_INFO_SEPARATOR = ",";
    private static final String FIELDS_SEPARATOR = ":";
    /**
     * Separators handed to Utils for the env map: the first between entries, the second between
     * key and value.
     */
    private static final String COMPLEX_FIELDS_SEPARATOR = "-";
    private static final String FIELD_VALUE_SEPARATOR = "=";
    /**
     * Path stored when the command line is null; isExecutable and isUnknownBinary tell such URIs
     * apart by comparing against this exact path.
     */
    private static final String UNKNOWN_BINARY = "//-";
    
    private BinaryUtils(){}
    
    /**
     * Decodes a URI from toURI into a Binary. Query, working directory and environment are read
     * once here, while host and path are re-read from the URI on each call. A query of -l&/tmp&
     * yields the arguments -l /tmp with a trailing space. Missing parts default to an empty string
     * or an empty map.
     */
    public static Binary parseURI(URI uri) {
        // TODO: override equals&hashCode
        // TODO: support architecture
        // TODO: support parameters with ampersand
        final String arguments = (uri.getQuery() != null?uri.getQuery().replace("&", " "):"");
        // A working directory containing a colon splits into three parts in parseFragment and is
        // dropped, so it reads back as empty.
        final Map<String, String> fields = (uri.getFragment() != null?parseFragment(uri.getFragment()):Collections.EMPTY_MAP);
        final String workingDir = (fields.containsKey(WORKING_DIRECTORY)?fields.get(WORKING_DIRECTORY):"");
        // The env value is split with the same separators toURI passes to Utils.mapToString when
        // writing it.
        final Map<String, String> env = (fields.containsKey(ENVIRONMENT)?
                Utils.stringToMap(fields.get(ENVIRONMENT), COMPLEX_FIELDS_SEPARATOR, FIELD_VALUE_SEPARATOR):
                    Collections.EMPTY_MAP);
        return new Binary() {

            @Override
            public String getHost() {
                // A URI without an authority is treated as local.
                return (uri.getAuthority() != null?uri.getAuthority():LOCALHOST);
            }

            @Override
            public String getPath() {
                // Strips the // marker added for relative names: //ls gives ls, and /usr/bin/ls
                // comes back unchanged.
                return uri.getPath().replace(REL_PATH_PREFIX, "");
            }

            @Override
            public String getArguments() {
                return arguments;
            }

            @Override
            public String getWorkingDirectory() {
                return workingDir;
            }

            @Override
            public Map<String, String> getEnvironment() {
                return env;
            }
            
            @Override
            public String toString() {
                // Shows only the program path, with no host or arguments.
                return getPath();
            }
        };
    }
    
    /**
     * Joins path and arguments with a space so toURI splits them again; a relative name such as ls
     * regains its // prefix on the way.
     */
    public static URI toURI(Binary binary) {
        return toURI(binary.getHost(), 
                     binary.getPath() + " " + binary.getArguments(),
                     binary.getWorkingDirectory(), 
                     binary.getEnvironment());
    }
    
    /**
     * The absolute path becomes the whole command line and is still split on spaces like any
     * other.
     */
    public static URI toURI(File binary) {
        return toURI(binary.getAbsolutePath());
    }
    
    /**
     * These local-host overloads, like the host-taking one below, add a fragment through the
     * four-argument toURI.
     */
    public static URI toURI(String commandLine, String workingDirectory) {
        return toURI(LOCALHOST, commandLine, workingDirectory, Collections.EMPTY_MAP);
    }
    
    public static URI toURI(String commandLine, String workingDirectory, Map<String, String> env) {
        return toURI(LOCALHOST, commandLine, workingDirectory, env);
    }
    
    public static URI toURI(String host, String commandLine, String workingDirectory) {
        return toURI(host, commandLine, workingDirectory, Collections.EMPTY_MAP);
    }
    
    /**
     * Builds a local URI with no fragment and no base directory, so a relative program keeps its
     * relative name.
     */
    public static URI toURI(String commandLine) {
        return toURIWithHost(LOCALHOST, commandLine);
    }
    
    /**
     * The File cast selects the base-directory overload; a bare null would be ambiguous with the
     * overload taking a working-directory String.
     */
    public static URI toURIWithHost(String host, String commandLine) {
        return toURI(host, commandLine, (File)null);
    }
    
    /**
     * Resolves a relative program name against baseDir on the local host.
     */
    public static URI toURI(String commandLine, File baseDir) {
        return toURI(LOCALHOST, commandLine, baseDir);
    }

    public static URI toURI(String host, String commandLine, File baseDir) {
        // A null command line yields the unknown-binary placeholder rather than null; only a
        // URISyntaxException, which is logged, makes this branch return null.
        if (commandLine == null) {
            try {
                return new URI(EXECUTABLE_SCHEME, host, UNKNOWN_BINARY, null, null);
            } catch (URISyntaxException ex) {
                Exceptions.printStackTrace(ex);
                return null;
            }
        }
        // Splits on single spaces, so quotes get no special treatment and runs of spaces leave
        // empty tokens. A line of only spaces gives no tokens, and the method returns null.
        String[] commandLineElements = commandLine.split(" ");
        if (commandLineElements.length > 0) {
            String binary = commandLineElements[0].trim();
            // Only names not starting with / are resolved against baseDir; if canonicalisation
            // fails, the name stays relative and gets the // prefix below.
            if (baseDir != null && !binary.startsWith("/")) {
                try {
                    binary = new File(baseDir, binary).getCanonicalPath();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
            try {
                if (!binary.startsWith("/")) {
                    binary = REL_PATH_PREFIX + binary;
                }
                // Matches names ending in .so, optionally followed by a dot and at most one digit,
                // such as libm.so or libm.so.6; these URIs drop the arguments.
                if (binary.matches(".*\\.so(\\.\\d?)?$")) {
                    return new URI(DYNAMIC_LIBRARY_SCHEME, host, binary, null, null);
                } else {
                    // Arguments start at index 1, which skips the program token.
                    return new URI(EXECUTABLE_SCHEME, host, binary, 
                            encodeURIQueryParameters(1, commandLineElements), null);
                }
            } catch (URISyntaxException ex) {
                // The error is logged and the method falls through to return null.
                Exceptions.printStackTrace(ex);
            }
        }
        return null;
    }
    
    /**
     * Adds a fragment to the result of toURIWithHost: wd:<dir>, then env:<encoded map>, so the
     * working-directory entry always ends in a comma. The scheme-specific part is reused, so host,
     * path and query carry over. Returns null if the base URI or the rebuild fails.
     */
    public static URI toURI(String host, String commandLine, String workingDirectory, Map<String, String> env) {
        URI uri = toURIWithHost(host, commandLine);
        if (uri == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        addField(sb, WORKING_DIRECTORY, workingDirectory, true);
        addField(sb, ENVIRONMENT, Utils.mapToString(env, COMPLEX_FIELDS_SEPARATOR, FIELD_VALUE_SEPARATOR), false);
        URI result = null;
        try {
            // The fragment is quoted, so a space in the directory or a value is kept.
            result = new URI(uri.getScheme(), uri.getSchemeSpecificPart(), sb.toString());
        } catch (URISyntaxException ex) {
            Exceptions.printStackTrace(ex);
        }
        return result;
    }

    /**
     * Reads one named fragment field under parseFragment's rules, returning null when there is no
     * fragment or the field is absent.
     */
    public static String extractAdditionalInfo(URI binary, String field) {
        Map<String, String> fields = (binary.getFragment() != null?
        parseFragment(binary.getFragment()):Collections.EMPTY_MAP);
        return fields.get(field);
    }
    
    /**
     * Appends field:value to the fragment, with a leading comma only when a fragment already
     * exists, even an empty one. An empty fragment plus exec and /bin/ls gives ,exec:/bin/ls,
     * whose leading empty entry parseFragment ignores. Adding a field twice keeps both entries,
     * and on parse the later one wins.
     */
    public static URI addAdditionalInfo(URI binary, String field, String value) {
        String fragment = binary.getFragment();
        StringBuilder sb = new StringBuilder(fragment == null ? "" : fragment);
        if (fragment != null) {
            addField(sb, field, value, true, false);
        } else {
            addField(sb, field, value, false);
        }
        URI result = null;
        try {
            // The fragment is quoted, so a space in the value is kept.
            result = new URI(binary.getScheme(), binary.getSchemeSpecificPart(), sb.toString());
        } catch (URISyntaxException ex) {
            Exceptions.printStackTrace(ex);
        }
        return result;
    }
    
    /**
     * True for any executable-scheme URI, including the unknown-binary placeholder.
     */
    public static boolean isBinary(URI binary) {
        return binary.getScheme().equals(EXECUTABLE_SCHEME);
    }
    
    /**
     * Excludes the placeholder by comparing the raw path with //-.
     */
    public static boolean isExecutable(URI binary) {
        return binary.getScheme().equals(EXECUTABLE_SCHEME) && !UNKNOWN_BINARY.equals(binary.getPath());
    }
    
    public static boolean isUnknownBinary(URI binary) {
        return binary.getScheme().equals(EXECUTABLE_SCHEME) && UNKNOWN_BINARY.equals(binary.getPath());
   }
    
    public static boolean isDynamicLibrary(URI binary) {
        return binary.getScheme().equals(DYNAMIC_LIBRARY_SCHEME);
    }
    
    /**
     * The placeholder maps to UNKNOWN, as does any scheme other than the two binary ones.
     */
    public static BinaryArtifact.BinaryType getBinaryType(URI binary) {
        if (isExecutable(binary)) {
            return BinaryArtifact.BinaryType.EXECUTABLE;
        } else if (isDynamicLibrary(binary)) {
            return BinaryArtifact.BinaryType.DYNAMIC_LIBRARY;
        } else {
            return BinaryArtifact.BinaryType.UNKNOWN;
        }
    }
    
    /**
     * Merges answers from the BinaryInformationProvider services under cnd/projectless, in lookup
     * order. Known values overwrite earlier ones, so a later provider wins for each field it
     * knows, and any non-null library collection replaces the previous one even if empty. Once all
     * four fields are known, no further provider is asked. If A reports only bitness and B reports
     * producer and libraries, the result holds all three. Returns null for the placeholder and for
     * other schemes.
     */
    public static BinaryInformationProvider.BinaryInformation getBestBinaryInformation(URI binary) {
        if (!isExecutable(binary) && !isDynamicLibrary(binary)) {
            return null;
        }
        Collection<? extends BinaryInformationProvider> providers =
                Lookups.forPath("cnd/projectless").lookupAll(BinaryInformationProvider.class);
        SimpleBinaryInformation result = new SimpleBinaryInformation();
        if (providers != null) {
            for (BinaryInformationProvider provider : providers) {
                if (result.isComplete()) {
                    return result;
                }
                BinaryInformationProvider.BinaryInformation info = provider.getBinaryInformation(binary);
                if (info != null) {
                    if (info.getBinaryBitness() != BinaryArtifact.BinaryBitness.UNKNOWN) {
                        result.bitness = info.getBinaryBitness();
                    }
                    if (info.getBinaryProducer() != CompilationUnitProducer.UNKNOWN) {
                        result.producer = info.getBinaryProducer();
                    }
                    if (info.getDebugInfoLevel() != BinaryArtifact.BinaryDebugInfoLevel.UNKNOWN) {
                        result.debugInfoLevel = info.getDebugInfoLevel();
                    }
                    if (info.getLibraries() != null) {
                        result.libraries = info.getLibraries();
                    }
                }
            }
            return result;
        }
        return result;
    }
    
    /**
     * Writes field:value with optional leading and trailing commas; the value is appended as is,
     * so a comma or colon inside it changes how parseFragment splits the entry.
     */
    private static void addField(StringBuilder sb, String field, String value, 
            boolean beginWithSeparator, boolean endWithSeparator) {
        if (beginWithSeparator) {
            sb.append(ADDITIONAL_INFO_SEPARATOR);
        }
        sb.append(field);
        sb.append(FIELDS_SEPARATOR);
        sb.append(value);
        if (endWithSeparator) {
            sb.append(ADDITIONAL_INFO_SEPARATOR);
        }
    }

    private static void addField(StringBuilder sb, String field, String value, boolean endWithSeparator) {
        addField(sb, field, value, false, endWithSeparator);
    }
    
    /**
     * Splits on commas, then on colons, and keeps only entries with exactly two parts. Empty
     * entries, empty values and values containing a colon are therefore dropped, and a repeated
     * name keeps its last value. For example, wd:/tmp,env:A=1 gives wd=/tmp and env=A=1.
     */
    private static Map<String, String> parseFragment(String fragment) {
        Map<String, String> result = new HashMap<String, String>();
        String[] pairs = fragment.split(ADDITIONAL_INFO_SEPARATOR);
        for (String pair : pairs) {
            String[] nameValuePair = pair.split(FIELDS_SEPARATOR);
            if (nameValuePair.length == 2) {
                result.put(nameValuePair[0], nameValuePair[1]);
            }
        }
        return result;
    }
    
    /**
     * Joins the non-blank arguments from startIndex on, each followed by &, so the result ends
     * with & when any argument exists and is empty when none does.
     */
    private static String encodeURIQueryParameters(int startIndex, String... arguments) {
        StringBuilder sb = new StringBuilder();
        for (int i = startIndex; i < arguments.length; i++) {
            if (!arguments[i].trim().isEmpty()) {
                sb.append(arguments[i]);
                sb.append("&");
            }
        }
        return sb.toString();
    }
    
    /**
     * Mutable accumulator that getBestBinaryInformation fills field by field; every value starts
     * unknown and libraries starts null.
     */
    private static final class SimpleBinaryInformation implements BinaryInformationProvider.BinaryInformation {
        
        private BinaryArtifact.BinaryBitness bitness = BinaryArtifact.BinaryBitness.UNKNOWN;
        private CompilationUnitProducer producer = CompilationUnitProducer.UNKNOWN;
        private BinaryArtifact.BinaryDebugInfoLevel debugInfoLevel = BinaryArtifact.BinaryDebugInfoLevel.UNKNOWN;
        private Collection<URI> libraries = null;
        
        @Override
        public BinaryArtifact.BinaryBitness getBinaryBitness() {
            return bitness;
        }

        @Override
        public CompilationUnitProducer getBinaryProducer() {
            return producer;
        }

        @Override
        public BinaryArtifact.BinaryDebugInfoLevel getDebugInfoLevel() {
            return debugInfoLevel;
        }

        @Override
        public Collection<URI> getLibraries() {
            return libraries;
        }
        
        /**
         * All four fields must be known for the provider loop to stop early.
         */
        private boolean isComplete() {
            return bitness != BinaryArtifact.BinaryBitness.UNKNOWN && producer != CompilationUnitProducer.UNKNOWN &&
                    debugInfoLevel != BinaryArtifact.BinaryDebugInfoLevel.UNKNOWN && libraries != null;
        }
        
    }
}
