/*
 * Converts core dump paths to and from corefile-scheme URIs, parses such URIs into a Corefile view
 * of host and path, and stores or reads a core dump path as extra info on a binary URI through
 * BinaryUtils. A URI construction that fails prints its stack trace and yields null.
 */
package com.oracle.tools.ide.projectless.debug.utils;

import com.oracle.tools.ide.projectless.utils.BinaryUtils;

import java.net.URI;
import java.net.URISyntaxException;

import org.openide.util.Exceptions;

public final class CorefileUtils {

    public static final String COREFILE_SCHEME = "corefile";  //NOI18N
    /**
     * Key under which a core dump path is kept in a binary URI's additional info, distinct from
     * the scheme name.
     */
    private static final String COREFILE = "coref";

    private CorefileUtils() {
    }

    public static URI toURI(String corefile) {
        try {
            // Builds a URI with no host, such as "corefile:/tmp/core" for "/tmp/core", quoting
            // characters such as spaces.
            return new URI(COREFILE_SCHEME, corefile, null);
        } catch (URISyntaxException ex) {
            Exceptions.printStackTrace(ex);
            return null;
        }
    }

    public static URI toURIWithHost(String host, String corefile) {
        try {
            // An authority requires an absolute path, so a relative corefile such as core makes
            // this throw and return null.
            return new URI(COREFILE_SCHEME, host, corefile, null, null);
        } catch (URISyntaxException ex) {
            Exceptions.printStackTrace(ex);
            return null;
        }
    }

    public static Corefile parseURI(final URI uri) {

        // The host is fixed here once, while the path is read from uri on every call.
        final String host = uri.getAuthority() != null ? uri.getAuthority() : "localhost";
        return new Corefile() {
            @Override
            public URI getHost() {
                try {
                    // Built on each call, with the host as its authority, as host IDs are.
                    return new URI(null, host, null, null, null);
                } catch (URISyntaxException ex) {
                    Exceptions.printStackTrace(ex);
                    return null;
                }
            }

            @Override
            public String getPath() {
                return uri.getPath();
            }
        };
    }

    public static boolean isCorefile(URI corefile) {
        // Precondition: the scheme must be non-null, else this throws NullPointerException.
        return corefile.getScheme().equals(COREFILE_SCHEME);

    }

    public static URI addCorefileInfo(URI binary, String corefile) {
        return BinaryUtils.addAdditionalInfo(binary, COREFILE, corefile);
    }
    
    public static String extractCorefileInfo(URI binaryURI) {
        return BinaryUtils.extractAdditionalInfo(binaryURI, COREFILE);
    }
    
    public static boolean containsCorefileInfo(URI binary) {
        // Excludes corefile-scheme URIs, and looks for the key among the additional info only.
        return !COREFILE_SCHEME.equals(binary.getScheme()) && extractCorefileInfo(binary) != null;
    }

}
