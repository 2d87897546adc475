package com.oracle.tools.ide.projectless.api;

import java.net.URI;

public interface ProcessArtifact extends Artifact {
    /*
     * @param autodetect true if source of process PID is any (e.g. autodetection within OCC, manually in gdb, etc..)
     * @return -1 if process it's not running and positive value otherwise
     */
    int getPID(boolean autodetect);

    // true if process is running
    boolean exists();

    /*
     * @return true if process is running
     */
    boolean updatePID();

    /**
     * Location of the binary this process runs, matching BinaryArtifact.getLocation for
     * executables.
     */
    URI getBinaryLocation();

}
