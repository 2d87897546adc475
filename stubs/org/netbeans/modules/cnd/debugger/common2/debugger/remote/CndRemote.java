/*
 * Stand-in for the IDE debugger's host check: the local host is always valid, so the task runs.
 */
package org.netbeans.modules.cnd.debugger.common2.debugger.remote;

public final class CndRemote {

    private CndRemote() {
    }

    public static void validate(String hostName, Runnable runOnSuccess) {
        runOnSuccess.run();
    }
}
