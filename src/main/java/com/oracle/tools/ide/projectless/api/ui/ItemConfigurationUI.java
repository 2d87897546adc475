/*
 * Exposes the categories that make up an item's configuration UI.
 */
package com.oracle.tools.ide.projectless.api.ui;

import java.util.Collection;

public interface ItemConfigurationUI {

    Collection<? extends CategoryUI> getCategories();

}
