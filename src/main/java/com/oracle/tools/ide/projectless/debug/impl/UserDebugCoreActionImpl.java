/*
 * Starts a core dump debug session. It builds a target URI from the corefile alone, or from the
 * executable with the corefile info added. Once the window system is ready, it opens that target
 * as a project, sets its engine and starts debugging. A target that cannot be made ends the action
 * silently.
 */
package com.oracle.tools.ide.projectless.debug.impl;

import com.oracle.tools.ide.projectless.api.Target;
import com.oracle.tools.ide.projectless.api.TargetManager;
import com.oracle.tools.ide.projectless.debug.api.DebugExecutor;
import com.oracle.tools.ide.projectless.debug.impl.api.DebuggerEnginePL;
import com.oracle.tools.ide.projectless.debug.impl.api.DebuggerEngineProvider;
import com.oracle.tools.ide.projectless.debug.utils.CorefileUtils;
import com.oracle.tools.ide.projectless.utils.BinaryUtils;
import com.oracle.tools.ide.projectless.utils.NBIntegrationUtils;

import java.net.URI;

import org.netbeans.modules.cnd.debugger.common2.debugger.api.EngineType;
import org.netbeans.modules.cnd.debugger.common2.debugger.spi.UserDebugCoreAction;
import org.openide.windows.WindowManager;

@SuppressWarnings("serial")
public class UserDebugCoreActionImpl implements UserDebugCoreAction {

    @Override
    public void debugCore(String host, String corefile, String executable, EngineType type) {
        URI uri ;
        // Without an executable, the URI is the corefile's; otherwise it is the executable's URI
        // carrying the corefile as extra info.
        if (executable == null){
            uri = CorefileUtils.toURIWithHost(host, corefile);
        } else {
            uri = BinaryUtils.toURIWithHost(host, executable);
            uri = CorefileUtils.addCorefileInfo(uri, corefile);
        }
        final Target target = TargetManager.getTarget(uri);
        if (target != null) {
            // All project and debugger work is deferred until the UI is ready.
            WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
                @Override
                public void run() {
                    NBIntegrationUtils.openAsProject(target);
                    DebuggerEnginePL engine;
                    engine = DebuggerEngineProvider.getDebuggerEnginePL(type.getDebuggerID());
                    // An engine ID that is not registered falls back to the optimal engine, which
                    // is set before debugging starts.
                    if (engine == null) {
                        engine = DebuggerEnginePL.OPTIMAL_INSTANCE;
                    }
                    target.getLookup().lookup(DebugConfigurationImpl.class).setDebuggerEngine(engine);
                    target.getLookup().lookup(DebugExecutor.class).debug(true);
                }
            });
        }
    }

}
