/*
 * Stand-in for the IDE code model's per-project settings.
 */
package org.netbeans.modules.cnd.api.project;

public interface NativeProjectSettings {

    boolean isCodeAssistanceEnabled();

    void setCodeAssistanceEnabled(boolean enabled);
}
