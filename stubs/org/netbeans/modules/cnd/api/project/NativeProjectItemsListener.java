/*
 * Stand-in for the IDE code model's listener to a project's items.
 */
package org.netbeans.modules.cnd.api.project;

public interface NativeProjectItemsListener {
}
