/*
 * Recognises process target URIs and maps them to a target ID. When the URI records an executable,
 * the ID keeps the scheme and authority. Its path becomes that executable normalised as an
 * absolute path on the URI's execution environment, with ID_FRAGMENT attached. The ID then depends
 * only on scheme, host part and binary path. Otherwise, or if building that URI fails, the ID is
 * the scheme and scheme-specific part with ID_FRAGMENT.
 */
package com.oracle.tools.ide.projectless.impl.process;

import com.oracle.tools.ide.projectless.spi.TargetsIDProvider;
import com.oracle.tools.ide.projectless.utils.ProcessUtils;
import com.oracle.tools.ide.projectless.utils.RemoteUtils;

import java.net.URI;
import java.net.URISyntaxException;

import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.netbeans.modules.remote.spi.FileSystemProvider;
import org.openide.util.Exceptions;

public class ProcessesIDProviderImpl implements TargetsIDProvider {

    @Override
    public boolean canHandle(URI targetIdentity) {
        // Rejects null and relative URIs before ProcessUtils examines them.
        if (targetIdentity == null || targetIdentity.getScheme() == null) {
            return false;
        }
        return ProcessUtils.isProcess(targetIdentity);
    }

    @Override
    public URI getTargetID(URI targetIdentity) {
        if (targetIdentity == null) {
            return null;
        }

        String executable = ProcessUtils.getExecutable(targetIdentity);

        if (executable != null) {
            try {
                ExecutionEnvironment executionEnvironment = RemoteUtils.getExecutionEnvironment(targetIdentity);
                executable = FileSystemProvider.normalizeAbsolutePath(executable, executionEnvironment);
                // No query. Any fragment the identity had is replaced by ID_FRAGMENT.
                return new URI(targetIdentity.getScheme(), targetIdentity.getAuthority(), executable, null, ID_FRAGMENT);
            } catch (URISyntaxException ex) {
                // Falls through to the generic form below.
                Exceptions.printStackTrace(ex);
            }
        }

        try {
            return new URI(targetIdentity.getScheme(), targetIdentity.getSchemeSpecificPart(), ID_FRAGMENT);
        } catch (URISyntaxException ex) {
            Exceptions.printStackTrace(ex);
            // If even the generic form cannot be built, the identity is returned unchanged as its
            // own ID.
            return targetIdentity;
        }
    }
}
