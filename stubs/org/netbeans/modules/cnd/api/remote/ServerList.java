/*
 * Stand-in for the C/C++ support's host list: it holds the local host only.
 */
package org.netbeans.modules.cnd.api.remote;

import java.util.Collection;
import java.util.Collections;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironmentFactory;

public final class ServerList {

    private static final ServerRecord LOCAL = new ServerRecord() {
        @Override
        public ExecutionEnvironment getExecutionEnvironment() {
            return ExecutionEnvironmentFactory.getLocal();
        }

        @Override
        public String getDisplayName() {
            return ExecutionEnvironmentFactory.getLocal().getDisplayName();
        }

        @Override
        public String toString() {
            return getDisplayName();
        }
    };

    private ServerList() {
    }

    public static Collection<? extends ServerRecord> getRecords() {
        // Always the single local record, whereas the IDE's list also holds the remote hosts the
        // user has added.
        return Collections.singletonList(LOCAL);
    }

    public static ServerRecord get(ExecutionEnvironment env) {
        return env != null && env.isLocal() ? LOCAL : null;
    }

    public static ServerRecord getDefaultRecord() {
        return LOCAL;
    }
}
