/*
 * Stores a per-target code-assistance flag in the module's NbPreferences, keyed by the path of the
 * target project's directory; a key never written reads as enabled.
 */
package com.oracle.tools.ide.projectless.impl.codemodel;

import com.oracle.tools.ide.projectless.impl.project.TargetProject;

import org.netbeans.modules.cnd.api.project.NativeProjectSettings;
import org.openide.util.NbPreferences;

public class NativeProjectSettingsImpl implements NativeProjectSettings {

private final String targetId;

public NativeProjectSettingsImpl(TargetProject targetProject) {
    // The key is fixed at construction, so every settings instance for the same directory shares
    // one flag.
    this.targetId = targetProject.getProjectDirectory().getPath();
}

@Override
public boolean isCodeAssistanceEnabled() {
    return NbPreferences.forModule(NativeProjectSettingsImpl.class).getBoolean(targetId, true);
}

@Override
public void setCodeAssistanceEnabled(boolean enabled) {
    NbPreferences.forModule(NativeProjectSettingsImpl.class).putBoolean(targetId, enabled);
}

}
