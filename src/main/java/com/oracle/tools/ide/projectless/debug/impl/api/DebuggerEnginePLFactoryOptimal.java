/*
 * Engine factory for the optimal debugger. It is always enabled, accepts every compiler set,
 * debugger ID and compilation unit, and always returns the shared OPTIMAL_INSTANCE.
 */
package com.oracle.tools.ide.projectless.debug.impl.api;

import com.oracle.tools.ide.projectless.api.CompilationUnitProducer;
import com.oracle.tools.ide.projectless.debug.impl.spi.DebuggerEnginePLFactory;

import org.netbeans.modules.cnd.api.toolchain.CompilerSet;

public class DebuggerEnginePLFactoryOptimal implements DebuggerEnginePLFactory{
    
    @Override
    public boolean canHandle(CompilerSet cs) {
        return true;
    }

    @Override
    public boolean canHandle(String debuggerID) {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public DebuggerEnginePL get() {
        return DebuggerEnginePL.OPTIMAL_INSTANCE;
    }

    @Override
    public DebuggerEnginePL get(String debuggerID) {
        // The requested ID is ignored, so in DebuggerEngineProvider this factory claims every
        // request that reaches it.
        return DebuggerEnginePL.OPTIMAL_INSTANCE;
    }

    @Override
    public String getDebuggerID() {
        return DebuggerEnginePL.OPTIMAL_DEBUGGER_ID;
    }

    @Override
    public boolean canHandle(CompilationUnitProducer compilationUnitProducer) {
        return true;
    }
    
}
