/*
 * Factory for AbstractSmartInput whose private constructor blocks instantiation from other
 * classes.
 */
package com.oracle.tools.ide.projectless.utils.ui.smartinput;

/**
 * Factory for {@link AbstractSmartInput}
 *
 */
public final class SmartInputFactory {

    private SmartInputFactory() {
    }

    public AbstractSmartInput createSmartInput() {
        return null;
    }
}
