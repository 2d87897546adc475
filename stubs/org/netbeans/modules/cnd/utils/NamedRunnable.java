/*
 * Replacement for the C/C++ support's named task.
 */
package org.netbeans.modules.cnd.utils;

public interface NamedRunnable extends Runnable {
}
