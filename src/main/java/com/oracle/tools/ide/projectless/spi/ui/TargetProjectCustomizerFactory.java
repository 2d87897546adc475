package com.oracle.tools.ide.projectless.spi.ui;

import com.oracle.tools.ide.projectless.api.Target;

import org.netbeans.api.project.Project;
import org.netbeans.spi.project.ui.support.ProjectCustomizer;

/**
 * A factory for instantiating project customizers.
 * Customizers are a way to tweak various features and set properties related to
 * a project.
 * 
 */
public interface TargetProjectCustomizerFactory {
    
    /**
     * Creates a customizer component.
     * @param target target for the project
     * @param prj project itself
     * @return project customizer component allowing to set various properties related to the project
     */
    ProjectCustomizer createProjectCustomizer(Target target, Project prj);
}
