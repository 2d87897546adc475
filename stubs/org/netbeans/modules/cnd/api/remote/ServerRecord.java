/*
 * Stand-in for the C/C++ support's host record.
 */
package org.netbeans.modules.cnd.api.remote;

import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;

public interface ServerRecord {

    ExecutionEnvironment getExecutionEnvironment();

    String getDisplayName();
}
