package com.oracle.tools.usagecounting;

import java.util.prefs.Preferences;

import org.openide.modules.ModuleInstall;
import org.openide.util.NbPreferences;

public class Installer extends ModuleInstall {

    @Override
    public void restored() {
        //disable usage statistics if environment variable is set
        Preferences corePref = NbPreferences.root().node("org/netbeans/core"); //NOI18N

        // Only a set variable writes the preference, so without it the user's own choice stays.
        if (BlockerUsageCounterProvider.isUsageCountingDisabled()) {
            corePref.putBoolean("usageStatisticsEnabled", false); //NOI18N
            corePref.putBoolean("usageStatisticsSetByIde", true);
        }
    }
}
