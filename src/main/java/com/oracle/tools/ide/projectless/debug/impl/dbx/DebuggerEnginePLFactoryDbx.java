/*
 * Plugs the dbx engine into engine selection: it matches by debugger id, by a compiler set whose
 * flavor is a Sun Studio compiler, or by the SOLARIS_STUDIO producer, and always reports itself
 * enabled. Both get methods build a fresh engine around a new configuration factory, while the
 * configurations still come from that factory's shared static cache.
 */
package com.oracle.tools.ide.projectless.debug.impl.dbx;

import com.oracle.tools.ide.projectless.api.CompilationUnitProducer;
import com.oracle.tools.ide.projectless.debug.impl.api.DebuggerEnginePL;
import com.oracle.tools.ide.projectless.debug.impl.spi.DebuggerEnginePLFactory;

import org.netbeans.modules.cnd.api.toolchain.CompilerSet;

public class DebuggerEnginePLFactoryDbx implements DebuggerEnginePLFactory{

    @Override
    public boolean canHandle(String debuggerID) {
        // Calling equals on the constant makes a null id return false instead of throwing.
        return DbxDebugConfigurationImpl.DEBUGGER_ID.equals(debuggerID);
    }

    @Override
    public boolean isEnabled() {
       return true;
    }

    @Override
    public DebuggerEnginePL get(String debuggerID) {
        return new DebuggerEnginePL(debuggerID, new DebuggerConfigurationFactoryDbx());
    }

    @Override
    public String getDebuggerID() {
        return DbxDebugConfigurationImpl.DEBUGGER_ID;
    }

    @Override
    public boolean canHandle(CompilerSet cs) {
        return cs.getCompilerFlavor().isSunStudioCompiler();
    }
    
    @Override
    public DebuggerEnginePL get() {
        return new DebuggerEnginePL(DbxDebugConfigurationImpl.DEBUGGER_ID, new DebuggerConfigurationFactoryDbx());
    }

    @Override
    public boolean canHandle(CompilationUnitProducer compilationUnitProducer){
        return CompilationUnitProducer.SOLARIS_STUDIO == compilationUnitProducer;
    }
    
    
}
