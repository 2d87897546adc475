/*
 * Callbacks for a target being shown in or hidden from the UI, each given a lookup of actions.
 */
package com.oracle.tools.ide.projectless.api.lifecycle;

import com.oracle.tools.ide.projectless.api.Target;

import org.openide.util.Lookup;

public interface VisualizationLifecycle {

    void onVisibleInUI(Target target, Lookup actionsLookup);

    void onHiddenFromUI(Target target, Lookup actionsLookup);
}
