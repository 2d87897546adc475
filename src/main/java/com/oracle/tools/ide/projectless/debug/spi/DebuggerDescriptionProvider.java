/*
 * Service that lists debuggers available for a lookup context, picks the best match for a
 * prototype description, and names the default.
 */
package com.oracle.tools.ide.projectless.debug.spi;

import com.oracle.tools.ide.projectless.debug.DebuggerDescription;

import java.util.List;

import org.openide.util.Lookup;

public interface DebuggerDescriptionProvider {

    public List<DebuggerDescription> getAllAvailableDebuggers(Lookup lookup);

    public DebuggerDescription getOptimalDebugger(DebuggerDescription prototype, Lookup lookup);

    public DebuggerDescription getDefaultDebugger(Lookup lookup);

}
