package com.oracle.tools.ide.projectless.api.run;

import com.oracle.tools.ide.projectless.api.Configuration;

import java.util.Map;

/*
 * The idea behing run configuraiton for projactless context is the following.
 * RunConfiguration instance represents configuration of executing binary.
 * It is imutable. You can't edit any field in the instance. For changing any option
 * you need to create new run configuration.
 */
public interface RunConfiguration extends Configuration {
    /**
     * These property names are the ones reported to Configuration change listeners.
     */
    String ARGUMENTS_PROP = "arguments";
    String WORKING_DIR_PROP = "working_directory";
    String ENVIRONMENT_PROP = "environment";

    String getArguments();
    String getWorkingDirectory();
    Map<String, String> getEnvironment();
}
