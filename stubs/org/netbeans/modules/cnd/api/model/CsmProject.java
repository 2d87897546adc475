/*
 * Stand-in for the IDE code model's project.
 */
package org.netbeans.modules.cnd.api.model;

public interface CsmProject {

    Object getPlatformProject();
}
