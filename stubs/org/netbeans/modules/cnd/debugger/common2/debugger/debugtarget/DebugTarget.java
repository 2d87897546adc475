/*
 * Stand-in for the IDE debugger's debug target: it holds what the project sets on it.
 */
package org.netbeans.modules.cnd.debugger.common2.debugger.debugtarget;

import java.util.HashMap;
import java.util.Map;
import org.netbeans.modules.cnd.api.toolchain.CompilerSet;
import org.netbeans.modules.cnd.debugger.common2.debugger.api.EngineType;
import org.netbeans.modules.cnd.debugger.common2.debugger.options.DbgProfile;
import org.netbeans.modules.cnd.makeproject.api.configurations.MakeConfiguration;

public final class DebugTarget {

    public enum ProjectMode {
        NO_PROJECT
    }

    private final MakeConfiguration config;
    private final Map<EngineType, DbgProfile> profiles = new HashMap<>();
    private final RunProfile runProfile = new RunProfile();
    private String executable;
    private String unparsedArgs;
    private String hostName;
    private String corefile;
    private String runDir;
    private long pid = -1;
    private EngineType engine;
    private CompilerSet compilerSet;
    private ProjectMode projectMode;

    public DebugTarget() {
        this(null);
    }

    public DebugTarget(MakeConfiguration config) {
        this.config = config;
    }

    public MakeConfiguration getConfig() {
        return config;
    }

    public DbgProfile getDbgProfile(EngineType engineType) {
        return profiles.computeIfAbsent(engineType, type -> new DbgProfile(config));
    }

    public RunProfile getRunProfile() {
        return runProfile;
    }

    public String getExecutable() {
        return executable;
    }

    public void setExecutable(String executable) {
        this.executable = executable;
    }

    public String getUnparsedArgs() {
        return unparsedArgs;
    }

    public void setUnparsedArgs(String unparsedArgs) {
        this.unparsedArgs = unparsedArgs;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public String getCorefile() {
        return corefile;
    }

    public void setCorefile(String corefile) {
        this.corefile = corefile;
    }

    public String getRunDir() {
        if (runDir == null && config != null && config.getBaseFSPath() != null) {
            return config.getBaseFSPath().getPath();
        }
        return runDir;
    }

    public void setRunDir(String runDir) {
        this.runDir = runDir;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public EngineType getEngine() {
        return engine;
    }

    public void setEngine(EngineType engine) {
        this.engine = engine;
    }

    public void setCompilerSet(CompilerSet compilerSet) {
        this.compilerSet = compilerSet;
    }

    public void setProjectMode(ProjectMode projectMode) {
        this.projectMode = projectMode;
    }

    public static final class RunProfile {

        private final ConsoleType consoleType = new ConsoleType();

        public ConsoleType getConsoleType() {
            return consoleType;
        }
    }

    public static final class ConsoleType {

        private int value;

        public void setValue(int value) {
            this.value = value;
        }
    }
}
