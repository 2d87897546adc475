package com.oracle.tools.ide.projectless.utils.ui.smartinput;

/**
 * A factory creating special categories like "Best Match"
 *
 */
public final class SpecialCategoryFactory {

    /**
     * Private constructor: instances can only be created from within this class.
     */
    private SpecialCategoryFactory() {
    }

    public AbstractSmartInput.Category createBestMatchCategory() {
        return null;
    }
}
