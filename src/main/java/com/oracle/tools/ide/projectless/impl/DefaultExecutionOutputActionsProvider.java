/*
 * Supplies the actions shown with execution output: stop, rerun and, given a title, open a
 * terminal. The actions are built on the first call that yields any action and are then cached.
 * Later calls return the same set whatever lookup or context they pass. The stop and rerun actions
 * listen to the run executor and switch their enabled state on its before-run and after-run
 * events. Stop is usable only during a run, and rerun only outside one.
 */
package com.oracle.tools.ide.projectless.impl;

import com.oracle.tools.ide.projectless.api.BinaryArtifact;
import com.oracle.tools.ide.projectless.api.Executor;
import com.oracle.tools.ide.projectless.api.run.RunConfiguration;
import com.oracle.tools.ide.projectless.api.run.RunExecutor;
import com.oracle.tools.ide.projectless.spi.ui.ExecutionOutputActionsProvider;
import com.oracle.tools.ide.projectless.utils.RemoteUtils;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.netbeans.modules.dlight.api.terminal.TerminalSupport;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

public class DefaultExecutionOutputActionsProvider implements ExecutionOutputActionsProvider {

    /**
     * Iteration order is stop, rerun, then terminal. The set is shared by every later call on this
     * provider instance.
     */
    private final Set<Action> cache = new LinkedHashSet<Action>();
    
    @Override
    public Collection<Action> getActions(Lookup targetLookup, Object... context) {
        // The cache is rebuilt only while it is empty. If the first lookup yields no executor and
        // no terminal action, the next call tries again.
        if (cache.isEmpty()) {
            RunExecutor executor = targetLookup.lookup(RunExecutor.class);
            if (executor != null) {
                StopAction sa = new StopAction(executor);
                cache.add(sa);
                executor.addChangeListener(sa);
                RerunAction ra = new RerunAction(executor);
                cache.add(ra);
                executor.addChangeListener(ra);
            }
            // The lookup is by the implementation class RunConfigurationImpl, so other
            // RunConfiguration implementations do not enable the terminal action.
            RunConfiguration configuration = targetLookup.lookup(RunConfigurationImpl.class);
            BinaryArtifact binary = targetLookup.lookup(BinaryArtifact.class);

            // The terminal action needs a binary, a configuration and a String title as the first
            // context element. Its working directory comes from the configuration, and its
            // environment from the binary location.
            if (binary != null && configuration != null && context.length > 0 && context[0] instanceof String)
                cache.add(new TermAction((String) context[0], configuration.getWorkingDirectory(), RemoteUtils.getExecutionEnvironment(binary.getLocation())));
        }
        
         return cache;
    }
    
    private final class StopAction extends AbstractAction implements Executor.ExecutorActionListener {

        private RunExecutor executor = null;

        public StopAction(RunExecutor executor) {
            this.executor = executor;
            putValue(SMALL_ICON, ImageUtilities.loadImageIcon("com/oracle/tools/ide/projectless/resources/stop.png", false)); // NOI18N
            putValue(SHORT_DESCRIPTION, NbBundle.getMessage(RunExecutorImpl.class, "TargetExecutor.StopAction.stop")); // NOI18N
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The action is disabled before cancel, so repeated clicks before the next run start
            // cancel only once.
            if (!isEnabled()) return;
            setEnabled(false);
            executor.cancel();
        }

        @Override
        public void action(String action, Object... parameters) {
            // Enabled from the before-run event to the after-run event, which is the opposite of
            // RerunAction.
            if (action.equals(RunExecutor.BEFORE_RUN_EVENT)) setEnabled(true);
            if (action.equals(RunExecutor.AFTER_RUN_EVENT)) setEnabled(false);
        }
    }

    private final class RerunAction extends AbstractAction implements Executor.ExecutorActionListener {

        private RunExecutor executor = null;

        public RerunAction(RunExecutor executor) {
            this.executor = executor;
            putValue(SMALL_ICON, ImageUtilities.loadImageIcon("com/oracle/tools/ide/projectless/resources/rerun.png", false)); // NOI18N
            putValue(SHORT_DESCRIPTION, NbBundle.getMessage(RunExecutorImpl.class, "TargetExecutor.RerunAction.rerun")); // NOI18N
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The action stays disabled while execute runs and is enabled again once execute
            // returns. The listener events below also change this state.
            setEnabled(false);
            executor.execute();
            setEnabled(true);
        }

        @Override
        public void action(String action, Object... parameters) {
            if (action.equals(RunExecutor.BEFORE_RUN_EVENT)) setEnabled(false);
            if (action.equals(RunExecutor.AFTER_RUN_EVENT)) setEnabled(true);
        }
    }
    
    private final class TermAction extends AbstractAction {

        private String title = null;
        private String workingDirectory = null;
        private final ExecutionEnvironment env;

        public TermAction(String title, String workingDirectory, ExecutionEnvironment env) {
            putValue(SMALL_ICON, ImageUtilities.loadImageIcon("com/oracle/tools/ide/projectless/resources/term.png", false)); // NOI18N
            putValue(SHORT_DESCRIPTION, NbBundle.getMessage(RunExecutorImpl.class, "TargetExecutor.TermAction.text")); // NOI18N
            this.title = title;
            this.workingDirectory = workingDirectory;
            this.env = env;
        } 
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // The tab title is built from the bundle pattern using the given title and the
            // environment's display name. The terminal opens in the configured working directory.
            TerminalSupport.openTerminal(NbBundle.getMessage(RunExecutorImpl.class, "TargetExecutor.TermAction.tabTitle", title, env.getDisplayName()), env, workingDirectory); // NOI18N
        }
    }
}
