/*
 * Stand-in for the IDE debugger's project lookup: the seed gets a make configuration based in its
 * run folder.
 */
package org.netbeans.modules.cnd.debugger.common2.debugger.actions;

import org.netbeans.modules.cnd.debugger.common2.debugger.api.EngineType;
import org.netbeans.modules.cnd.makeproject.api.configurations.MakeConfiguration;
import org.netbeans.modules.cnd.utils.FSPath;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironmentFactory;
import org.netbeans.modules.remote.spi.FileSystemProvider;

public final class ProjectSupport {

    public enum Model {
        DONTCARE
    }

    private ProjectSupport() {
    }

    public static void getProject(ProjectSeed seed) {
        seed.conf = MakeConfiguration.createMakefileConfiguration(
                new FSPath(FileSystemProvider.getFileSystem(ExecutionEnvironmentFactory.fromUniqueID(seed.hostName)), seed.runDir),
                "Default", seed.hostName); // NOI18N
    }

    public static final class ProjectSeed {

        private final String executable;
        private final String corefile;
        private final long pid;
        private final String runDir;
        private final String hostName;
        private MakeConfiguration conf;

        public ProjectSeed(Object project, EngineType engineType, boolean noproject, Object executable,
                Model model, Object corefile, long pid, String runDir, Object arguments, Object envs, String hostName) {
            this.executable = (String) executable;
            this.corefile = (String) corefile;
            this.pid = pid;
            this.runDir = runDir;
            this.hostName = hostName;
        }

        public MakeConfiguration conf() {
            return conf;
        }

        public String executable() {
            return executable;
        }

        public String corefile() {
            return corefile;
        }

        public long pid() {
            return pid;
        }

        public String getHostName() {
            return hostName;
        }
    }
}
