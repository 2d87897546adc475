/*
 * Represents a running process target through its identity URI, which holds the pid, a filter and
 * the executable path. When the stored pid is no longer found, findPID searches the process list
 * for the process again. If exactly one other process matches, findPID rewrites this identity with
 * the new pid and moves the target in TargetManager to it. The old target's project is then closed
 * once the UI is ready. updatePID first checks whether the stored pid is still listed and
 * otherwise falls back to this search. exists, updatePID() and getBinaryLocation all go through
 * it.
 */
package com.oracle.tools.ide.projectless.impl;

import com.oracle.tools.ide.projectless.api.ProcessArtifact;
import com.oracle.tools.ide.projectless.api.Target;
import com.oracle.tools.ide.projectless.api.TargetManager;
import com.oracle.tools.ide.projectless.spi.process.ProcessInformationProvider;
import com.oracle.tools.ide.projectless.utils.BinaryUtils;
import com.oracle.tools.ide.projectless.utils.NBIntegrationUtils;
import com.oracle.tools.ide.projectless.utils.ProcessUtils;
import com.oracle.tools.ide.projectless.utils.RemoteUtils;
import com.sun.tools.dlight.processlist.api.ProcessList;
import com.sun.tools.dlight.processlist.api.ProcessListSupport;

import java.net.URI;
import java.util.Collection;

import org.netbeans.modules.cnd.utils.CndPathUtilities;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.netbeans.modules.remote.spi.FileSystemProvider;
import org.openide.filesystems.FileObject;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;
import org.openide.windows.WindowManager;

class ProcessArtifactImpl implements ProcessArtifact {

    /**
     * Not final, because findPID replaces it when the process is found under a new pid.
     */
    private URI targetIdentity;
    
    ProcessArtifactImpl(URI targetIdentity) {
        this.targetIdentity = targetIdentity;
    }
    
    private int findPID (ExecutionEnvironment env, URI targetIdentity, boolean needRefresh) {
        ProcessInformationProvider pip = Lookups.forPath("cnd/projectless").lookup(ProcessInformationProvider.class); // NOI18N
        if (pip != null) {
            ProcessInformationProvider.ProcessInformation target = pip.getProcessInformation(targetIdentity, true);
            ProcessListSupport.Provider provider = ProcessListSupport.getProviderFor(env);
            // Only getPID(true) asks for a refresh here. The fallback in updatePID passes false.
            if (needRefresh) provider.refresh(false);
            ProcessList processList = provider.getProcessList();
            // A missing process list finds no process, as in updatePID.
            if (processList == null) return -1;
            String path = ProcessUtils.getExecutable(targetIdentity);
            // Matches are tried in order: the exact executable path, then the URI's filter, then
            // the path's base name. For example, "/usr/bin/app" is retried as "app".
            Collection<Integer> pids = processList.getExecutablePIDs(path);
            if (pids.isEmpty()) {
                String filter = ProcessUtils.getFilter(targetIdentity);
                pids = processList.getPIDs(filter);           
                if (pids.isEmpty() && path != null) {
                   String baseName = CndPathUtilities.getBaseName(path);
                   pids = processList.getPIDs(baseName);                    
                }
            }
            if (pids.isEmpty()) return -1;
            // The recorded pid is kept whenever it is still among the matches.
            if (pids.contains(target.getPID())) return target.getPID();
            // A new pid is adopted only when the match is unique. Several matches that do not
            // include the recorded pid give -1.
            if (pids.size() == 1) {
                Integer newPID = pids.iterator().next();
                // The new identity keeps the authority, filter and executable, and changes only
                // the pid.
                URI newTargetIdentity = ProcessUtils.toURI(targetIdentity.getAuthority(), newPID, ProcessUtils.getFilter(targetIdentity), ProcessUtils.getExecutable(targetIdentity));
                this.targetIdentity = newTargetIdentity;
                // The parameter targetIdentity shadows the field, so it still holds the old
                // identity here, and the update maps old to new.
                final Target oldTarget = TargetManager.updateTarget(targetIdentity, newTargetIdentity);
                if (oldTarget != null) {
                    // The old target's project is closed later, when the window system is ready,
                    // rather than inside this lookup.
                    WindowManager.getDefault().invokeWhenUIReady(new Runnable() {

                        @Override
                        public void run() {
                            NBIntegrationUtils.closeAsProject(oldTarget);
                        }
                    });
                }
                return newPID;
            } 
        }
        return -1;
    }
    
    @Override
    public int getPID(boolean findFirst) {
        // findFirst searches with a refreshed process list and may rewrite the identity. Otherwise
        // the pid is read straight from the URI without checking that it still exists.
        return findFirst ? findPID(RemoteUtils.getExecutionEnvironment(targetIdentity), targetIdentity, true) : ProcessUtils.getPID(targetIdentity);
    }

    private boolean updatePID(boolean refreshProcessList) {
        ExecutionEnvironment execEnv = RemoteUtils.getExecutionEnvironment(targetIdentity);
        ProcessInformationProvider pip = Lookups.forPath("cnd/projectless").lookup(ProcessInformationProvider.class); // NOI18N
        if (pip != null) {
            ProcessListSupport.Provider provider = ProcessListSupport.getProviderFor(execEnv);
            // The list is refreshed before the process information is read, so both reflect the
            // same snapshot.
            if (refreshProcessList) provider.refresh(false);
            ProcessInformationProvider.ProcessInformation pi = pip.getProcessInformation(targetIdentity, refreshProcessList);
            ProcessList processList = provider.getProcessList();
            // The stored pid counts as valid if the process list still has information for it.
            boolean exists = processList != null && processList.getInfo(pi.getPID()) != null;
            if (exists)
                return true;
        }
        // As a fallback, the list is searched again without refreshing it, so a unique match may
        // move the identity to a new pid.
        int pid = findPID(execEnv, targetIdentity, false);
        return pid != -1;
    }
    
    @Override
    public boolean updatePID() {
        return updatePID(true);
    }

    @Override
    public boolean exists() {
        return updatePID(false);
    }

    @Override
    public URI getBinaryLocation() {
        // When no matching process is found, no binary location is returned.
        if (!updatePID(false)) return null;
        String executable = ProcessUtils.getExecutable(targetIdentity);
        if (executable != null) {
            FileObject fileObject = FileSystemProvider.getFileObject(RemoteUtils.getExecutionEnvironment(targetIdentity), executable);
            // The executable recorded in the URI is preferred when it is a valid file in the
            // target's file system. It is combined with the identity's authority.
            if (fileObject != null && fileObject.isValid())
                return BinaryUtils.toURIWithHost(targetIdentity.getAuthority(), executable);
        }

        ProcessInformationProvider pip = Lookups.forPath("cnd/projectless").lookup(ProcessInformationProvider.class); // NOI18N
        if (pip != null) {
            ProcessInformationProvider.ProcessInformation pi = pip.getProcessInformation(targetIdentity);
            // Otherwise the binary path comes from the process information provider.
            return pi.getBinaryPath();
        }
        return null;
    }

    @Override
    public Lookup getLookup() {
        return Lookup.EMPTY;
    }
}
