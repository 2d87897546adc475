/*
 * Adds an attach-debugger action to a target's execution output when the target's lookup offers
 * both a RunExecutor and a DebugExecutor. The action listens to the run executor: it is enabled
 * and records the process id when a run starts, and is disabled when the run ends. Triggering it
 * attaches the debugger type of the target's configured tool to that process on localhost.
 */
package com.oracle.tools.ide.projectless.debug.impl;

import com.oracle.tools.ide.projectless.api.Executor;
import com.oracle.tools.ide.projectless.api.run.RunExecutor;
import com.oracle.tools.ide.projectless.debug.api.DebugExecutor;
import com.oracle.tools.ide.projectless.spi.ui.ExecutionOutputActionsProvider;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;

import org.netbeans.modules.cnd.debugger.common2.debugger.api.EngineType;
import org.openide.util.ImageUtilities;
import org.openide.util.Lookup;
import org.openide.util.NbBundle;

public class DebugExecutionOutputActionsProvider
        implements ExecutionOutputActionsProvider {
    /**
     * The set is filled at most once and then returned on every later call, whatever lookup is
     * passed.
     */
    private final Set<Action> cache = new LinkedHashSet<Action>();

    public Collection<Action> getActions(Lookup targetLookup, Object... context) {
        // The first context argument must be a String; an empty argument array or another type
        // throws here.
        String strContext = (String)context[0];

        // When the lookup lacks either executor, nothing is cached, so the check runs again on the
        // next call.
        if (cache.isEmpty()) {
            RunExecutor executor =
                targetLookup.lookup(RunExecutor.class);
            DebugExecutor debugExecutor =
                targetLookup.lookup(DebugExecutor.class);

            if (executor != null && debugExecutor != null) {
                EasyAttachAction eaa =
                    new EasyAttachAction(targetLookup, strContext);
                cache.add(eaa);
                // The action is registered as a listener, so run events toggle it and supply the
                // pid.
                executor.addChangeListener(eaa);
            }
        }

        return cache;
    }

    private static final class EasyAttachAction
            extends AbstractAction
            implements Executor.ExecutorActionListener {
        private final Lookup targetLookup;
        private final String context;
        private String pid;

        public EasyAttachAction(Lookup targetLookup, String context) {
            this.targetLookup = targetLookup;
            this.context = context;
            putValue(Action.SMALL_ICON, ImageUtilities.loadImageIcon(
                    "org/netbeans/modules/debugger/resources/actions/Attach.gif", //NOI18N
                    false));
            putValue(Action.SHORT_DESCRIPTION,
                NbBundle.getBundle(DebugExecutorImpl.class).
                    getString("EasyAttachAction.text")); //NOI18N
        }

        public void actionPerformed(ActionEvent e) {
            // The target's lookup must contain a DebugConfigurationImpl, because the result is
            // dereferenced without a check.
            final DebugConfigurationImpl configuration =
                targetLookup.lookup(DebugConfigurationImpl.class);

            final EngineType engineType =
                configuration.getDebuggerTool().getEngineType();

            // A null context makes the action do nothing.
            if (context != null) {
                String host = "localhost"; //NOI18N
                new UserAttachActionImpl().attach(host, pid, engineType, ""); //NOI18N
            }
        }

        /**
         * Both events are checked independently, so each call either enables the action or
         * disables it, but never does both.
         */
        public void action(final String action, Object... parameters) {
            if (action.equals(RunExecutor.BEFORE_RUN_EVENT)) {
                setEnabled(true);

                // The pid comes from the first event parameter and stays in place for later
                // attaches until the next run replaces it.
                if (parameters.length > 0) {
                    pid = parameters[0].toString();
                }
            }

            if (action.equals(RunExecutor.AFTER_RUN_EVENT)) {
                setEnabled(false);
            }
        }
    }
}
