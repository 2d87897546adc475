package com.oracle.tools.ide.projectless.spi.ui;

import com.oracle.tools.ide.projectless.api.Target;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ui.LogicalViewProvider;

/**
 * Provides a logical view of a project.
 * @see LogicalViewProvider
 * 
 */
public interface TargetProjectLogicalViewProviderFactory {
    
    /**
     * Creates the logical view for prj, the project built for target.
     */
    LogicalViewProvider createLogicalViewProvider(Target target, Project prj);
}
