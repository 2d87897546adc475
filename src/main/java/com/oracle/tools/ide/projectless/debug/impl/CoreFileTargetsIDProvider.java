/*
 * Recognizes corefile-scheme target URIs and maps each to an executable target ID on the same
 * host, using localhost when there is no authority.
 */
package com.oracle.tools.ide.projectless.debug.impl;

import com.oracle.tools.ide.projectless.debug.utils.CorefileUtils;
import com.oracle.tools.ide.projectless.spi.TargetsIDProvider;

import java.net.URI;
import java.net.URISyntaxException;

import org.openide.util.Exceptions;

public final class CoreFileTargetsIDProvider implements TargetsIDProvider {

    @Override
    public boolean canHandle(URI targetIdentity) {
        // A null scheme is rejected here because isCorefile calls equals on it.
        if (targetIdentity == null || targetIdentity.getScheme() == null) {
            return false;
        }
        return CorefileUtils.isCorefile(targetIdentity);

    }

    @Override
    public URI getTargetID(URI uri) {
        try {
            String host = uri.getAuthority() != null ? uri.getAuthority() : "localhost";
            uri = new URI("executable://" + host + "//-#" + ID_FRAGMENT);
        } catch (URISyntaxException ex) {
            Exceptions.printStackTrace(ex);
            return uri;
        }
        return uri;
    }
}
