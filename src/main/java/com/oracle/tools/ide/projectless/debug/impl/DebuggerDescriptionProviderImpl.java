/*
 * Reports the debuggers known to the compiler sets of the execution environment found in a hints
 * lookup. getDebuggersMap makes one description per compiler set that has a matching engine, using
 * the set's debugger tool path as the version and a lookup holding that compiler set. The public
 * methods rebuild this map on every call and keep no state. They pick a debugger either by
 * matching its path against the default compiler set's debugger path or by engine descriptor.
 */
package com.oracle.tools.ide.projectless.debug.impl;

import com.oracle.tools.ide.projectless.debug.DebuggerDescription;
import com.oracle.tools.ide.projectless.debug.EngineDescriptor;
import com.oracle.tools.ide.projectless.debug.impl.api.DebuggerEnginePL;
import com.oracle.tools.ide.projectless.debug.impl.api.DebuggerEngineProvider;
import com.oracle.tools.ide.projectless.debug.spi.DebuggerDescriptionProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.netbeans.modules.cnd.api.toolchain.CompilerSet;
import org.netbeans.modules.cnd.api.toolchain.CompilerSetManager;
import org.netbeans.modules.cnd.api.toolchain.PredefinedToolKind;
import org.netbeans.modules.cnd.api.toolchain.Tool;
import org.netbeans.modules.nativeexecution.api.ExecutionEnvironment;
import org.openide.util.Lookup;
import org.openide.util.lookup.AbstractLookup;
import org.openide.util.lookup.InstanceContent;

/**
 * Default DebuggerDescriptionProviders's SPI implementation
 *
 */
public class DebuggerDescriptionProviderImpl implements DebuggerDescriptionProvider {

    /**
     * Builds a Map of all available debuggers mapped to their coresponding CompilerSets
     * @param env the execution environment (local/remote)
     * @return a definitive Map(DebuggerDescription->CompilerSet) of the available debuggers
     */
    private Map<DebuggerDescription, CompilerSet> getDebuggersMap(ExecutionEnvironment env) {
        CompilerSetManager csm = CompilerSetManager.get(env);
        // No compiler set manager means no debugger data at all; callers turn this null into an
        // empty list or a null result.
        if (csm == null) return null;
        Map<DebuggerDescription, CompilerSet> debuggers = new HashMap();
        DebuggerDescription UNKNOWN = new DebuggerDescription(EngineDescriptor.UNKNOWN, "");
        for (CompilerSet cs : csm.getCompilerSets()) {
            // The "version" is the debugger tool's path; later lookups compare descriptions
            // against the default tool's path using this string.
            String ver = cs.getTool(PredefinedToolKind.DebuggerTool).getPath();
            DebuggerDescription description = UNKNOWN;
            DebuggerEnginePL debuggerEnginePLForCompiler = DebuggerEngineProvider.getDebuggerEnginePLForCompiler(cs);
            // Compiler sets whose debugger has no engine are left out of the map.
            if (debuggerEnginePLForCompiler == null) {
                continue;
            }
            description = new DebuggerDescription(debuggerEnginePLForCompiler.getEngineDescriptor(), ver);
            // Putting the compiler set into the description's lookup lets consumers of the list
            // recover which set the debugger came from.
            InstanceContent ic = new InstanceContent();
            ic.add(cs);
            description.setLookup(new AbstractLookup(ic));
            debuggers.put(description, cs);
        }
        return debuggers;
    }

    @Override
    public List<DebuggerDescription> getAllAvailableDebuggers(Lookup hints) {
        Map<DebuggerDescription, CompilerSet> debuggers = getDebuggersMap(hints.lookup(ExecutionEnvironment.class));
        if (debuggers == null) {
            return Collections.EMPTY_LIST;
        }
        // A fresh list of the keys; its order follows HashMap iteration, so it is not defined.
        return new ArrayList(debuggers.keySet());
    }

    @Override
    public DebuggerDescription getDefaultDebugger(Lookup hints) {
        CompilerSetManager csm = CompilerSetManager.get(hints.lookup(ExecutionEnvironment.class));
        if (csm == null) return null;
        CompilerSet defaultCompilerSet = csm.getDefaultCompilerSet();
        // A missing default compiler set and a missing debugger tool are handled alike by
        // returning null below.
        Tool defaultDebuggerTool = defaultCompilerSet == null ? null : defaultCompilerSet.findTool(PredefinedToolKind.DebuggerTool);
        if (defaultDebuggerTool == null) return null;
        String filter = defaultDebuggerTool.getPath();
        List<DebuggerDescription> allAvailableDebuggers = getAllAvailableDebuggers(hints);
        for (DebuggerDescription debuggerDescription : allAvailableDebuggers) {
            // For example, if the default set's debugger is at path P, the first description whose
            // version is P is returned; if none has P, the result is null.
            if (debuggerDescription.getVersion().equals(filter)) {//found debugger from default compiler
                return debuggerDescription;
            }
        }
        return null;
    }

    @Override
    public DebuggerDescription getOptimalDebugger(DebuggerDescription debuggerID, Lookup hints) {
        CompilerSetManager csm = CompilerSetManager.get(hints.lookup(ExecutionEnvironment.class));
        if (csm == null) return null;
        String filter = null;
        CompilerSet defaultCompilerSet = csm.getDefaultCompilerSet();
        Tool defaultDebuggerTool = defaultCompilerSet == null ? null : defaultCompilerSet.findTool(PredefinedToolKind.DebuggerTool);
//give the hightest priority to the default debugger
        if (defaultDebuggerTool != null && defaultDebuggerTool.getName().equals(debuggerID.getEngineDescriptor().getName())) {
            filter = defaultDebuggerTool.getPath();
        }
        List<DebuggerDescription> allAvailableDebuggers = getAllAvailableDebuggers(hints);
        for (DebuggerDescription debuggerDescription : allAvailableDebuggers) {
            if (debuggerDescription.getVersion().equals(filter)) {//found debugger from default compiler
                return debuggerDescription;
            }
        }
//trying to find debugger with the same name that is not tied to a default compiler
        for (DebuggerDescription debuggerDescription : allAvailableDebuggers) {
            if (debuggerDescription.getEngineDescriptor().equals(debuggerID.getEngineDescriptor())) {
                return debuggerDescription;
            }
        }
        return null;
    }
}
