/*
 * Read-only view of a binary launch: host, path, argument string, working directory and
 * environment; BinaryUtils.parseURI produces it.
 */
package com.oracle.tools.ide.projectless.utils;

import java.util.Map;

public interface Binary {

    public String getHost();
    
    public String getPath();
    
    public String getArguments();
            
    public String getWorkingDirectory();
    
    public Map<String, String> getEnvironment();
    
}
