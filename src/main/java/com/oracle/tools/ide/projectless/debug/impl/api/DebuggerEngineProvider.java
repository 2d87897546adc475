/*
 * Finds debugger engines by asking each DebuggerEnginePLFactory registered in the default lookup,
 * in lookup order. Each method reads the registrations afresh. It returns the engine of the first
 * enabled factory whose canHandle accepts the input, or null when none does.
 */
package com.oracle.tools.ide.projectless.debug.impl.api;

import com.oracle.tools.ide.projectless.api.CompilationUnitProducer;
import com.oracle.tools.ide.projectless.debug.impl.spi.DebuggerEnginePLFactory;

import java.util.ArrayList;
import java.util.Collection;

import org.netbeans.modules.cnd.api.toolchain.CompilerSet;
import org.openide.util.Lookup;

public final class DebuggerEngineProvider {

    public static DebuggerEnginePL getDebuggerEnginePL(String debuggerID) {
        Collection<? extends DebuggerEnginePLFactory> factories = Lookup.getDefault().lookupAll(DebuggerEnginePLFactory.class);
        for (DebuggerEnginePLFactory f : factories) {
            if (f.isEnabled() && f.canHandle(debuggerID)) {
                return f.get(debuggerID);
            }
        }
        // Null when no enabled factory handles the ID, including when no factory is registered.
        return null;
    }

    public static String[] getAvailableDebuggerConfiguration() {
        ArrayList<String> result = new ArrayList<>();
        Collection<? extends DebuggerEnginePLFactory> factories = Lookup.getDefault().lookupAll(DebuggerEnginePLFactory.class);
        for (DebuggerEnginePLFactory f : factories) {
            if (f.isEnabled()) {
                // One entry per enabled factory in lookup order, so two factories with the same ID
                // give a repeated entry.
                result.add(f.getDebuggerID());
            }
        }
        return result.toArray(new String[result.size()]);
    }
    
    public static DebuggerEnginePL getDebuggerEnginePLForCompiler(CompilerSet cs) {
        Collection<? extends DebuggerEnginePLFactory> factories = Lookup.getDefault().lookupAll(DebuggerEnginePLFactory.class);
        for (DebuggerEnginePLFactory f : factories) {
            if (f.isEnabled() && f.canHandle(cs)) {
                return f.get();
            }
        }
        return null;
    }

    public static DebuggerEnginePL getDebuggerEnginePLForCompilationUnit(CompilationUnitProducer cup) {
        Collection<? extends DebuggerEnginePLFactory> factories = Lookup.getDefault().lookupAll(DebuggerEnginePLFactory.class);
        for (DebuggerEnginePLFactory f : factories) {
            if (f.isEnabled() && f.canHandle(cup)) {
                return f.get();
            }
        }

        //fall back to the first enabled factory
        for (DebuggerEnginePLFactory f : factories) {
            if (f.isEnabled()) {
                return f.get();
            }
        }
        return null;
    }
}
