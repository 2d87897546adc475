/*
 * Stand-in for the IDE code model's file.
 */
package org.netbeans.modules.cnd.api.model;

public interface CsmFile {

    CsmProject getProject();
}
