/*
 * Re-roots a target's MakeConfiguration when the target gets a new identity. The new base path is
 * the run configuration's working directory, on the file system of the environment taken from the
 * new identity. canUpdate checks only for the make configuration, while updateTarget also needs a
 * run configuration.
 */
package com.oracle.tools.ide.projectless.debug.impl;

import com.oracle.tools.ide.projectless.api.Target;
import com.oracle.tools.ide.projectless.api.run.RunConfiguration;
import com.oracle.tools.ide.projectless.spi.TargetUpdater;
import com.oracle.tools.ide.projectless.utils.RemoteUtils;

import java.net.URI;

import org.netbeans.modules.cnd.makeproject.api.configurations.MakeConfiguration;
import org.netbeans.modules.cnd.utils.FSPath;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.netbeans.modules.remote.spi.FileSystemProvider;

/**
 * Updates the base path of a target's MakeConfiguration when the target gets a new identity
 */
public class MakeConfigurationUpdater implements TargetUpdater {

    @Override
    public boolean canUpdate(Target target) {

        MakeConfiguration makeConfiguration = target.getLookup().lookup(MakeConfiguration.class);
        return makeConfiguration != null;
    }

    @Override
    public void updateTarget(Target target,URI newIdentity, Object... extra) {
        // Relies on canUpdate having returned true, as this result is used without a null check.
        MakeConfiguration makeConfiguration = target.getLookup().lookup(MakeConfiguration.class);
        RunConfiguration runConfiguration = target.getLookup().lookup(RunConfiguration.class);
        // Without a run configuration no working directory is known, so the base path is left as
        // it was.
        if (runConfiguration == null) {
            return;
        }
        ExecutionEnvironment executionEnvironment = RemoteUtils.getExecutionEnvironment(newIdentity);
        makeConfiguration.setBaseFSPath(new FSPath(FileSystemProvider.getFileSystem(executionEnvironment), runConfiguration.getWorkingDirectory()));
    }



}
