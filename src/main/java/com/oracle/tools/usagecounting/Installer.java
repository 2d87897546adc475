package com.oracle.tools.usagecounting;

import java.util.prefs.Preferences;

import org.openide.modules.ModuleInstall;
import org.openide.util.NbPreferences;

public class Installer extends ModuleInstall {

    @Override
    public void restored() {
        //disable usage statistics if environment variable is set
        Preferences corePref = NbPreferences.root().node("org/netbeans/core"); //NOI18N

        // This runs on every restore, so the stored preference is rewritten from the environment
        // variable at each start, replacing any earlier value.
        corePref.putBoolean("usageStatisticsEnabled", !BlockerUsageCounterProvider.isUsageCountingDisabled()); //NOI18N
        corePref.putBoolean("usageStatisticsSetByIde", true);
    }
}
