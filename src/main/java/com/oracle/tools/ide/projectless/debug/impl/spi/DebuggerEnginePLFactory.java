package com.oracle.tools.ide.projectless.debug.impl.spi;

import com.oracle.tools.ide.projectless.api.CompilationUnitProducer;
import com.oracle.tools.ide.projectless.debug.impl.api.DebuggerEnginePL;

import org.netbeans.modules.cnd.api.toolchain.CompilerSet;

/**
 * Service interface for a debugger engine factory; the canHandle overloads let callers match it by
 * compiler set, debugger ID or compilation unit producer.
 */
public interface DebuggerEnginePLFactory {

    boolean canHandle(CompilerSet cs);
    
    boolean canHandle(String debuggerID);

    boolean canHandle(CompilationUnitProducer cup);

    boolean isEnabled();

    DebuggerEnginePL get();

    DebuggerEnginePL get(String debuggerID);

    /**
     * Returns the ID of the debugger engine provided by this factory
     * @return ID of the debugger engine
     */
    String getDebuggerID();
}
