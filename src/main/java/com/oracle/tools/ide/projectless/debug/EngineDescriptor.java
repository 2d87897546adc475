package com.oracle.tools.ide.projectless.debug;

/**
 * Names a debugger engine ("gdb", "dbx", "optimal"). Every engine builds its own descriptor, so
 * descriptors are equal by name.
 */
public final class EngineDescriptor {

    /**
     * Descriptor whose name matches no engine.
     */
    public static final EngineDescriptor UNKNOWN = new EngineDescriptor(0, ""); // NOI18N

    /**
     * Kept but never read here: equality and hash go by name only, so descriptors differing only
     * in version are equal.
     */
    private final int version;
    private final String name;

    public EngineDescriptor(int version, String name) {
        this.version = version;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object obj) {
        // A null name would throw NullPointerException here and in hashCode.
        return obj instanceof EngineDescriptor && name.equals(((EngineDescriptor) obj).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
