package com.oracle.tools.ide.projectless.impl;

import java.io.File;

/**
 * Provider of persistence for dbxtool. It stores targets in a sibling user directory whose name contains "-pl-".
 *
 */

public class DbxtoolModeTargetPersistenceProvider extends DefaultTargetPersistenceProvider {

    /**
     * Substring that marks a user directory as a dbxtool one.
     */
    private static final String DBXTOOL_MODE_USERDIR_MARKER = "-pl-";

    /**
     * Applies only when the current user directory is not already a dbxtool one; otherwise the
     * inherited location stays in use.
     */
    public DbxtoolModeTargetPersistenceProvider() {
        String dir = System.getProperty("netbeans.user");

        // If netbeans.user is unset, the parent's default storage directory is left unchanged.
        if (dir != null && !dir.contains(DBXTOOL_MODE_USERDIR_MARKER)) {
            // Look for a dbxtool user directory next to the current one.
            File userDirectoryParent = new File(dir).getParentFile();
            File otherUserDirectory = null;
            // The first sibling containing the marker wins, and the order of list() is not
            // defined, so it is unspecified which one is chosen when several match.
            for (String otherDir : userDirectoryParent.list()) {
                if (otherDir.contains(DBXTOOL_MODE_USERDIR_MARKER)) {
                    otherUserDirectory = new File(userDirectoryParent, otherDir);
                    break;
                }
            }
            if (otherUserDirectory != null && otherUserDirectory.canWrite()) {
                setWorkingDirectory(new File(otherUserDirectory, PROJECTLESS_DIRECTORY));
            } else {
                // A null working directory makes the parent report an empty target list and return
                // no loaders or savers, which disables persistence.
                setWorkingDirectory(null);
            }
        }
    }
}
