/*
 * When the module is restored, it writes boolean flags into other modules' preference nodes. It
 * marks the class view as already opened and turns off both the project folder warning and the
 * welcome screen at startup.
 */
package com.oracle.tools.ide.projectless.branding;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.openide.modules.ModuleInstall;
import org.openide.util.Exceptions;
import org.openide.util.NbPreferences;

public class Installer extends ModuleInstall {

    private static final String OPENED_PREFERENCE = "ClassViewWasOpened"; // NOI18N
    private static final String SHOW_PROJECTFOLDER_WARNING = "projectfolderwarning";
    private static final String PROP_SHOW_ON_STARTUP = "showOnStartup"; //NOI18N

    /**
     * Maps a fully qualified class name to its package's node path: "a.b.C" gives "/a/b", and a
     * name with no dot gives "/<unnamed>".
     */
    private String nodeName(String fqn) {
        int idx = fqn.lastIndexOf('.');
        if (idx < 0) {
            return "/<unnamed>"; // NOI18N
        }
        String pkg = fqn.substring(0, idx);
        pkg = pkg.replace('.', '/'); // NOI18N
        return "/" + pkg; // NOI18N
    }

    @Override
    public void restored() {
        Preferences ps = NbPreferences.root().node(nodeName("org.netbeans.modules.cnd.classview.ClassViewTopComponent")); // NOI18N
        ps.putBoolean(OPENED_PREFERENCE, true);
        ps = NbPreferences.root().node(nodeName("com.sun.tools.ide.branding.SSOptions"));
        ps.putBoolean(SHOW_PROJECTFOLDER_WARNING, false);
        ps = NbPreferences.root().node(nodeName("org.netbeans.modules.welcome.WelcomeOptions"));
        ps.putBoolean(PROP_SHOW_ON_STARTUP, false);
        // Only the last node is synced explicitly, and a sync failure is logged rather than
        // rethrown.
        try {
            ps.sync();
        } catch (BackingStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
}
