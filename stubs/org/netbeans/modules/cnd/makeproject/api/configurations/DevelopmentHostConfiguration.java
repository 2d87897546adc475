/*
 * Stand-in for the C/C++ project support's development host setting.
 */
package org.netbeans.modules.cnd.makeproject.api.configurations;

import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;

public final class DevelopmentHostConfiguration {

    private final ExecutionEnvironment executionEnvironment;

    public DevelopmentHostConfiguration(ExecutionEnvironment executionEnvironment) {
        this.executionEnvironment = executionEnvironment;
    }
}
