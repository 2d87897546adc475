package com.oracle.tools.ide.projectless.impl;

import com.oracle.tools.ide.projectless.spi.TargetsIDProvider;
import com.oracle.tools.ide.projectless.utils.BinaryUtils;
import com.oracle.tools.ide.projectless.utils.ProcessUtils;

import java.net.URI;
import java.net.URISyntaxException;

import org.openide.util.Exceptions;

/**
 * Default implementation of target ID provider. For binary and process targets it drops the query part of the URI
 * and uses "id" as the fragment; other URIs are returned unchanged.
 *
 */

public class DefaultTargetIDProviderImpl implements TargetsIDProvider {

    /**
     * Handles every URI, so this provider serves as the general fallback.
     */
    @Override
    public boolean canHandle(URI targetIdentity) {
        return true;
    }

    @Override
    public URI getTargetID(URI targetIdentity) {
        if (targetIdentity == null) {
            return null;
        }

        if (BinaryUtils.isBinary(targetIdentity)) {
            try {
                return new URI(targetIdentity.getScheme(), targetIdentity.getAuthority(), targetIdentity.getPath(), null, ID_FRAGMENT);
            } catch (URISyntaxException ex) {
                // If building the URI fails, control falls through to the process check and then
                // to the unchanged URI.
                Exceptions.printStackTrace(ex);
            }
        }
        if (ProcessUtils.isProcess(targetIdentity)) {
            try {
                // The path, such as "//1234", names the process; authority and query stay out of it.
                return new URI(targetIdentity.getScheme(), targetIdentity.getAuthority(), targetIdentity.getPath(), null, ID_FRAGMENT);
            } catch (URISyntaxException ex) {
                Exceptions.printStackTrace(ex);
                return targetIdentity;
            }
        }
        return targetIdentity;
    }

}
