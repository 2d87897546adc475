/*
 * Decides whether the GDB engine is offered and which targets it applies to, then builds
 * DebuggerEnginePL instances, each paired with a new DebuggerConfigurationFactoryGdb. Availability
 * comes from two system properties read once at class load, and applicability is judged by
 * debugger ID, compiler set or compilation-unit producer.
 */
package com.oracle.tools.ide.projectless.debug.impl.gdb;

import com.oracle.tools.ide.projectless.api.CompilationUnitProducer;
import com.oracle.tools.ide.projectless.debug.impl.api.DebuggerEnginePL;
import com.oracle.tools.ide.projectless.debug.impl.spi.DebuggerEnginePLFactory;

import org.netbeans.modules.cnd.api.toolchain.CompilerSet;

public class DebuggerEnginePLFactoryGdb implements DebuggerEnginePLFactory {

    // GDB is disabled when only the OSS toolchain is allowed, unless it is forced
    private static final boolean isOssToolchainOnly = 
            Boolean.valueOf(System.getProperty("oss.toolchain.only", "false")),
            forceGDB = Boolean.valueOf(System.getProperty("oss.force.gdb", "false"));

    public boolean canHandle(String debuggerID) {
        return GdbDebugConfigurationImpl.DEBUGGER_ID.equals(debuggerID);
    }    @Override
    public boolean isEnabled() {
        // Forcing wins: with oss.force.gdb set to true the engine is enabled whatever
        // oss.toolchain.only says, and otherwise it is enabled only when oss.toolchain.only is not
        // true.
        if (forceGDB) {
            return true;
        } else {
            return !isOssToolchainOnly;
        }
    }  
    @Override
    public DebuggerEnginePL get(String debuggerID) {
        // The passed ID is used as given, while get() always uses DEBUGGER_ID.
        return new DebuggerEnginePL(debuggerID, new DebuggerConfigurationFactoryGdb());
    }

    @Override
    public String getDebuggerID() {
        return GdbDebugConfigurationImpl.DEBUGGER_ID;
    }

    @Override
    public boolean canHandle(CompilerSet cs) {
        // Every compiler set is accepted except one whose flavor reports a Sun Studio compiler.
        return !cs.getCompilerFlavor().isSunStudioCompiler();
    }

    @Override
    public DebuggerEnginePL get() {
        return new DebuggerEnginePL(GdbDebugConfigurationImpl.DEBUGGER_ID, new DebuggerConfigurationFactoryGdb());
    }

    @Override
    public boolean canHandle(CompilationUnitProducer compilationUnitProducer) {
        // This is an identity check, so every producer other than SOLARIS_STUDIO is accepted, null
        // included.
        return CompilationUnitProducer.SOLARIS_STUDIO != compilationUnitProducer;
    }
}
