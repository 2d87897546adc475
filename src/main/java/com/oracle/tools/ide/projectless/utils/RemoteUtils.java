/*
 * Maps URIs, host strings and the default server record to native-execution environments, and
 * environments back to unique ID strings.
 */
package com.oracle.tools.ide.projectless.utils;

import java.net.URI;

import org.netbeans.modules.cnd.api.remote.ServerList;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironmentFactory;

/**
 * Utility class to work with remote targets
 */
public final class RemoteUtils {

    public static ExecutionEnvironment getDefaultExecutionEnvironment() {
        return ServerList.getDefaultRecord().getExecutionEnvironment();
    }
    
    public static ExecutionEnvironment getExecutionEnvironment(URI targetOrHostId) {
        String targetAuthority = targetOrHostId.getAuthority();
        return targetAuthority == null ? ExecutionEnvironmentFactory.getLocal() : ExecutionEnvironmentFactory.fromUniqueID(targetAuthority);
    }
    
    public static ExecutionEnvironment getExecutionEnvironment(String host) {
        return (host == null || host.equals("localhost")) ? ExecutionEnvironmentFactory.getLocal() : ExecutionEnvironmentFactory.fromUniqueID(host); // NOI18N
    }

    public static String getHostInfo(ExecutionEnvironment env) {
        return ExecutionEnvironmentFactory.toUniqueID(env);
    }
    
    public static boolean isLocal(URI targetOrHostId) {
        ExecutionEnvironment executionEnvironment = getExecutionEnvironment(targetOrHostId);
        // A null environment also counts as local.
        return executionEnvironment == null || executionEnvironment.isLocal();
    }
    
}
