package com.oracle.tools.ide.projectless.debug.utils;

import com.oracle.tools.ide.projectless.utils.BinaryUtils;

import java.net.URI;
import java.net.URISyntaxException;

import org.openide.util.Exceptions;

public final class CorefileUtils {

    public static final String COREFILE_SCHEME = "corefile";  //NOI18N
    /**
     * Key under which the core file is stored as additional binary info.
     */
    private static final String COREFILE = "coref";

    private CorefileUtils() {
    }

    public static URI toURI(String corefile) {
        try {
            // Builds an opaque URI with no host, such as "corefile:/tmp/core" for "/tmp/core";
            // returns null if the text is not valid URI syntax.
            return new URI(COREFILE_SCHEME + ":" + corefile);
        } catch (URISyntaxException ex) {
            Exceptions.printStackTrace(ex);
            return null;
        }
    }

    public static URI toURIWithHost(String host, String corefile) {
        try {
            // The multi-argument constructor quotes illegal characters in the path; the path must
            // be absolute when a host is given.
            return new URI(COREFILE_SCHEME, host, corefile, null, null);
        } catch (URISyntaxException ex) {
            Exceptions.printStackTrace(ex);
            return null;
        }
    }

    public static Corefile parseURI(final URI uri) {

        // A URI without an authority is treated as local.
        final String host = uri.getAuthority() != null ? uri.getAuthority() : "localhost";
        return new Corefile() {
            @Override
            public URI getHost() {
                try {
                    // Built on each call; returns null if the host text is not a valid URI.
                    return new URI(host);
                } catch (URISyntaxException ex) {
                    Exceptions.printStackTrace(ex);
                    return null;
                }
            }

            @Override
            public String getPath() {
                // Null for an opaque URI such as "corefile:core".
                return uri.getPath();
            }
        };
    }

    public static boolean isCorefile(URI corefile) {
        // Throws NullPointerException when the scheme is null.
        return corefile.getScheme().equals(COREFILE_SCHEME);

    }

    public static URI addCorefileInfo(URI binary, String corefile) {
        return BinaryUtils.addAdditionalInfo(binary, COREFILE, corefile);
    }
    
    public static String extractCorefileInfo(URI binaryURI) {
        return BinaryUtils.extractAdditionalInfo(binaryURI, COREFILE);
    }
    
    public static boolean containsCorefileInfo(URI binary) {
        // Excludes corefile-scheme URIs, since "corefile" also contains the key "coref".
        return !binary.toString().contains(CorefileUtils.COREFILE_SCHEME) && binary.toString().contains(COREFILE);
    }

}
