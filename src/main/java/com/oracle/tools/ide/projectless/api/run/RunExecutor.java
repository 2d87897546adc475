package com.oracle.tools.ide.projectless.api.run;

import com.oracle.tools.ide.projectless.api.Executor;

public interface RunExecutor extends Executor {
    /**
     * Event names are compared as strings, so the spelling of AFTER_RUN_EVENT must match exactly
     * on both sides.
     */
    public static final String BEFORE_RUN_EVENT = "before_run"; // NOI18N
    // if binary was started after that event is notified there
    // are two scenarios -
    // 1. execution was done successfully
    // 2. execution cancelled due to build error
    public static final String AFTER_RUN_EVENT = "afer_run"; // NOI18N

    /**
     * Listeners get BEFORE_RUN_EVENT first, then AFTER_RUN_EVENT whether the run succeeded or a
     * build error cancelled it.
     */
    public void execute();

    public void cancel();
}
