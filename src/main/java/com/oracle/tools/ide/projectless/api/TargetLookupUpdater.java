/*
 * Adds an instance to lookup content, or replaces the one held under a class.
 */
package com.oracle.tools.ide.projectless.api;

public interface TargetLookupUpdater {
    void addToInstanceContent(Object instance);
    void replaceInInstanceContent(Class clazz, Object instance);
}
