/*
 * Stand-in for the C/C++ project support's make configuration: it holds its base folder and host.
 */
package org.netbeans.modules.cnd.makeproject.api.configurations;

import org.netbeans.modules.cnd.utils.FSPath;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironmentFactory;

public final class MakeConfiguration {

    private final String name;
    private FSPath baseFSPath;
    private DevelopmentHostConfiguration developmentHost;

    private MakeConfiguration(FSPath baseFSPath, String name, String hostUID) {
        this.baseFSPath = baseFSPath;
        this.name = name;
        this.developmentHost = new DevelopmentHostConfiguration(ExecutionEnvironmentFactory.fromUniqueID(hostUID));
    }

    public static MakeConfiguration createMakefileConfiguration(FSPath baseFSPath, String name, String hostUID) {
        return new MakeConfiguration(baseFSPath, name, hostUID);
    }

    public FSPath getBaseFSPath() {
        return baseFSPath;
    }

    public void setBaseFSPath(FSPath baseFSPath) {
        this.baseFSPath = baseFSPath;
    }

    public void setDevelopmentHost(DevelopmentHostConfiguration developmentHost) {
        this.developmentHost = developmentHost;
    }
}
