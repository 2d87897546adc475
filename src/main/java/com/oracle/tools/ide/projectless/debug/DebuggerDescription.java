package com.oracle.tools.ide.projectless.debug;

import java.util.Objects;
import org.openide.util.Lookup;

/**
 * One available debugger: its engine and its "version", which is the debugger executable's path
 * (null in a prototype). Its lookup holds the compiler set it comes from. Equal by engine and
 * version.
 */
public final class DebuggerDescription {

    private final EngineDescriptor engineDescriptor;
    private final String version;
    /**
     * Starts as Lookup.EMPTY, so getLookup never returns null unless null is set. The lookup takes
     * no part in equality or the hash.
     */
    private Lookup lookup = Lookup.EMPTY;

    public DebuggerDescription(EngineDescriptor engineDescriptor, String version) {
        this.engineDescriptor = engineDescriptor;
        this.version = version;
    }

    public EngineDescriptor getEngineDescriptor() {
        return engineDescriptor;
    }

    public String getVersion() {
        return version;
    }

    public Lookup getLookup() {
        return lookup;
    }

    public void setLookup(Lookup lookup) {
        this.lookup = lookup;
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof also rejects null. Two descriptions from different compiler sets are equal
        // when engine and path match.
        if (!(obj instanceof DebuggerDescription)) {
            return false;
        }
        DebuggerDescription other = (DebuggerDescription) obj;
        return Objects.equals(engineDescriptor, other.engineDescriptor) && Objects.equals(version, other.version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(engineDescriptor, version);
    }

    @Override
    public String toString() {
        // A prototype's null version prints as "null".
        return engineDescriptor + " " + version; // NOI18N
    }
}
