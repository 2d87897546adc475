/*
 * Common base of binary, process and sources artifacts; further data comes through getLookup().
 */
package com.oracle.tools.ide.projectless.api;

import org.openide.util.Lookup;

public interface Artifact extends Lookup.Provider {
}
