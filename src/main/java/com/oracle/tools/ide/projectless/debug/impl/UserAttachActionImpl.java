/*
 * Attaches the debugger to a running process given by host and pid. The public method only
 * schedules a progress dialog on the event thread. The dialog runs the real work: confirming the
 * process exists, resolving its executable, and getting a target for host, pid, filter and
 * executable. That work then opens the target as a project and sets its engine. The attach call
 * itself is always made on the event thread, after the engine has been set.
 */
package com.oracle.tools.ide.projectless.debug.impl;

import com.oracle.tools.ide.projectless.api.Target;
import com.oracle.tools.ide.projectless.api.TargetManager;
import com.oracle.tools.ide.projectless.debug.api.DebugExecutor;
import com.oracle.tools.ide.projectless.debug.impl.api.DebuggerEnginePL;
import com.oracle.tools.ide.projectless.debug.impl.api.DebuggerEngineProvider;
import com.oracle.tools.ide.projectless.utils.NBIntegrationUtils;
import com.oracle.tools.ide.projectless.utils.ProcessUtils;
import com.oracle.tools.ide.projectless.utils.RemoteUtils;
import com.sun.tools.dlight.processlist.api.ProcessInfo;
import com.sun.tools.dlight.processlist.api.ProcessList;
import com.sun.tools.dlight.processlist.api.ProcessListSupport;

import java.awt.EventQueue;

import javax.swing.SwingUtilities;

import org.netbeans.api.progress.ProgressUtils;
import org.netbeans.modules.cnd.debugger.common2.debugger.api.EngineType;
import org.netbeans.modules.cnd.debugger.common2.debugger.spi.UserAttachAction;
import org.netbeans.modules.cnd.utils.CndPathUtilities;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironmentFactory;
import org.netbeans.modules.remote.spi.FileSystemProvider;
import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.NbBundle;

@SuppressWarnings("serial")
public class UserAttachActionImpl implements UserAttachAction {

  @Override
  public void attach(final String hostInfo, final String pid, final EngineType type,
                     final String filter) {
    final Runnable attachRunnable = new Runnable() {

      @Override
      public void run() {
        // A non-numeric pid throws NumberFormatException here, inside the progress run.
        int PID = Integer.parseInt(pid);
        assert (PID != 0);
        ExecutionEnvironment execEnv = ExecutionEnvironmentFactory.fromUniqueID(hostInfo);
        final String hostName = RemoteUtils.getHostInfo(execEnv);

        String executable = null;
        ProcessInfo info = null;
        ProcessListSupport.Provider provider = ProcessListSupport.getProviderFor(execEnv);
        if (provider != null) {
          // The process list is refreshed before the pid is looked up in it.
          provider.refresh(false);
          ProcessList processList = provider.getProcessList();
          info = processList.getInfo(PID);
        }
        // The process counts as alive only if a provider exists and knows the pid, so a host with
        // no provider also gets the message.
        boolean processIsAlive = false;
        if (info != null) {
          executable = info.getExecutable();
          processIsAlive = true;
        }
        if (!processIsAlive) {
          NotifyDescriptor.Message message = new NotifyDescriptor.Message(NbBundle.getMessage(UserAttachActionImpl.class,
                                                                                              "NO_SUCH_PROCESS_MESSAGE",
                                                                                              pid));
          // notifyLater does not block the progress run, which ends right after.
          DialogDisplayer.getDefault().notifyLater(message);
          return;
        }
        // Only absolute executable paths are kept, normalized for the environment; a relative or
        // null path becomes null in the target URI.
        boolean isAbsolutePathToBinary =
          CndPathUtilities.isPathAbsolute(executable);
        if (isAbsolutePathToBinary) {
          executable = FileSystemProvider.normalizeAbsolutePath(executable, execEnv);
        } else {
          executable = null;
        }
        final Target target =
          TargetManager.getTarget(ProcessUtils.toURI(hostName, PID, filter, executable));
        // If no target is produced, nothing more happens and no message is shown.
        if (target != null) {
          NBIntegrationUtils.openAsProject(target);
          DebuggerEnginePL engine;
          engine = DebuggerEngineProvider.getDebuggerEnginePL(type.getDebuggerID());
          if (engine == null) {
            // An engine ID that is not registered falls back to the optimal engine.
            engine = DebuggerEnginePL.OPTIMAL_INSTANCE;
          }
          // The engine has to be set before attach, which is issued below.
          target.getLookup().lookup(DebugConfigurationImpl.class).setDebuggerEngine(engine);
          // The progress run may be off the event thread, so attach is posted there unless it is
          // already on it.
          if (EventQueue.isDispatchThread()) {
            target.getLookup().lookup(DebugExecutor.class).attach();
          } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                  target.getLookup().lookup(DebugExecutor.class).attach();
                }
              });
          }
        }
      }
    };
    final String title = NbBundle.getMessage(UserAttachActionImpl.class, "PROGRESS_PREPARE_TARGET");
    // The progress dialog is shown from the event thread; the attach work itself goes to
    // showProgressDialogAndRun.
    SwingUtilities.invokeLater(new Runnable() {

        @Override
        public void run() {

          ProgressUtils.showProgressDialogAndRun(attachRunnable, title);
        }
      });
  }

}
