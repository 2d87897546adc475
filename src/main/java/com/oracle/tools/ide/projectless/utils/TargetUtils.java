/*
 * Resolves target identity URIs to target IDs and builds display names and file names for binary
 * and process targets. getTargetID asks each TargetsIDProvider in the default lookup in turn.
 * getDisplayName keeps names in a concurrent cache keyed by target ID, or by the identity itself
 * for processes. It returns a provisional name at once and lets a single-thread background
 * processor refine a process name using the ProcessInformationProvider registered under
 * "cnd/projectless". The two getFileName variants give either a base name or a flattened name that
 * includes the authority.
 */
package com.oracle.tools.ide.projectless.utils;

import com.oracle.tools.ide.projectless.api.BinaryArtifact;
import com.oracle.tools.ide.projectless.api.ProcessArtifact;
import com.oracle.tools.ide.projectless.api.Target;
import com.oracle.tools.ide.projectless.spi.TargetsIDProvider;
import com.oracle.tools.ide.projectless.spi.process.ProcessInformationProvider;

import java.net.URI;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.netbeans.modules.dlight.libs.common.PathUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;
import org.openide.util.RequestProcessor;
import org.openide.util.lookup.Lookups;

/**
 * Various utilities for Target
 * 
 * @see Target
 */
public final class TargetUtils {

  /**
   * The first name stored for an ID is returned on every later call, and no entry is ever removed
   * here; only the background task replaces a cached process name.
   */
  private static final Map<URI, String> displayNameCache = new ConcurrentHashMap<URI, String>();

  /**
   * A throughput of 1 makes the background name lookups run one at a time, in the order they were
   * submitted.
   */
  private static final RequestProcessor RP = new RequestProcessor("ProcessListRequest", 1);

  private TargetUtils() {
  }

  /**
   * Get ID of the specified Target
   * 
   * @param targetIdentity TargetIdentity of the Target
   * @return ID of the Target
   */
  public static URI getTargetID(URI targetIdentity) {
    // The first provider whose canHandle accepts the identity decides the ID, so the lookup order
    // matters when several providers match.
    Collection<? extends TargetsIDProvider> idProviders = Lookup.getDefault().lookupAll(TargetsIDProvider.class);
    for (TargetsIDProvider provider : idProviders) {
      if (provider.canHandle(targetIdentity)) {
        return provider.getTargetID(targetIdentity);
      }
    }

    // When no provider claims the identity, the identity itself serves as the ID.
    return targetIdentity;
  }

  public static boolean isTargetIdentity(URI targetIdentity) {
    // A URI without a fragment has a null fragment, so it is never a target identity.
    return TargetsIDProvider.ID_FRAGMENT.equals(targetIdentity.getFragment());
  }

  public static String getDisplayName(final URI targetIdentity) {
    // A process name is kept per identity, which holds its PID, so a name resolved in the
    // background stays for later calls and a rebound process gets its own.
    final  URI id = ProcessUtils.isProcess(targetIdentity) ? targetIdentity : getTargetID(targetIdentity);

    // A non-localhost authority adds " [user@host]" to the name, e.g. " [bob@build1]"; a null
    // authority or "localhost" adds nothing.
    String authority = targetIdentity.getAuthority();
    final String postfix;
    if (authority != null && !authority.equals("localhost")) {
      postfix = " [" + targetIdentity.getUserInfo()  + "@" + targetIdentity.getHost() + "]";
    } else {
      postfix = "";
    }

    // A cached name is returned without rebuilding the postfix, so on a first call the provisional
    // process name is what gets returned.
    if (displayNameCache.containsKey(id)) {
      return displayNameCache.get(id);
    } else {
      // The default name is the raw path plus the postfix; it stays for targets that are neither
      // binaries nor processes.
      displayNameCache.put(id, targetIdentity.getPath() + postfix);
    }

    if (BinaryUtils.isBinary(targetIdentity)) {
      // For a binary only the last path element is kept, e.g. "/opt/app/bin/server" becomes
      // "server".
      displayNameCache.put(id, Paths.get(targetIdentity.getPath()).getFileName().toString() + postfix);
    }

    if (ProcessUtils.isProcess(targetIdentity)) {
      String executable = ProcessUtils.getExecutable(targetIdentity);
      if (executable != null) {
        executable = PathUtilities.getBaseName(executable);
        displayNameCache.put(id, NbBundle.getMessage(TargetUtils.class, "BINARY", executable, String.valueOf(ProcessUtils.getPID(targetIdentity))) + postfix); // NOI18N
      } else {
        displayNameCache.put(id, NbBundle.getMessage(TargetUtils.class, "PROCESS", String.valueOf(ProcessUtils.getPID(targetIdentity))) + postfix); // NOI18N
      }
      // The task runs after this method has returned, so the cached name may change between two
      // calls for the same process.
      RP.submit(new Runnable() {
        @Override
        public void run() {
          ProcessInformationProvider pip = Lookups.forPath("cnd/projectless").lookup(ProcessInformationProvider.class); // NOI18N
          if (pip != null) {
            ProcessInformationProvider.ProcessInformation pi = pip.getProcessInformation(targetIdentity);
            // Without a reported binary path, the provisional BINARY or PROCESS name stays. The
            // PID in the refined name comes from the provider, not from the URI.
            if (pi.getBinaryPath() != null) {
              String executable = ProcessUtils.getExecutable(targetIdentity);
              if (executable != null) {
                executable = PathUtilities.getBaseName(executable);
              } else {
                // This fallback uses the provider's full path, not its base name.
                executable = pi.getBinaryPath().getPath();
              }
              displayNameCache.put(id, NbBundle.getMessage(TargetUtils.class, "BINARY", executable, String.valueOf(pi.getPID())) + postfix); // NOI18N
            }
          }
        }
      });

    }

    return displayNameCache.get(id);
  }

  public static String getFileName(URI targetIdentity) {
    // Order of sources: the binary path, then the executable from the URI, then the provider's
    // binary path, and finally the base name of the URI path.
    if (BinaryUtils.isBinary(targetIdentity)) {
      return PathUtilities.getBaseName(targetIdentity.getPath());
    } else if (ProcessUtils.isProcess(targetIdentity)) {
      String executable = ProcessUtils.getExecutable(targetIdentity);
      if (executable != null) {
        return PathUtilities.getBaseName(executable);
      } else {
        ProcessInformationProvider pip = Lookups.forPath("cnd/projectless").lookup(ProcessInformationProvider.class); // NOI18N
        if (pip != null) {
          ProcessInformationProvider.ProcessInformation pi = pip.getProcessInformation(targetIdentity);
          if (pi.getBinaryPath() != null) {
            return PathUtilities.getBaseName(pi.getBinaryPath().getPath());
          }
        }
      }
    }

    return PathUtilities.getBaseName(targetIdentity.getPath());
  }

  /**
   * The identity path is replaced by a BinaryArtifact location, and then by a ProcessArtifact
   * binary location, which wins if both are present. For example, "/usr/bin/ls" with authority
   * "bob@host:22" becomes "_usr_bin_ls_bob_host_22"; a null authority is appended as the text
   * "null".
   */
  public static String getFileName(Target target) {
    URI targetIdentity = target.getTargetIdentity();
    String path = targetIdentity.getPath();
    BinaryArtifact ba = target.getLookup().lookup(BinaryArtifact.class);
    if (ba != null) {
      path = ba.getLocation().getPath();
    }

    ProcessArtifact pa = target.getLookup().lookup(ProcessArtifact.class);
    if (pa != null && pa.getBinaryLocation() != null) {
      path = pa.getBinaryLocation().getPath();
    }
    
    StringBuilder sb = new StringBuilder(path);
    sb.append("_").append(targetIdentity.getAuthority());
    return sb.toString()
            .replace(" ", "_")
            .replace("/", "_")
            .replace(":", "_")
            .replace("@", "_")
            .replace("\\", "_");
  }
}
