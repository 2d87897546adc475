/*
 * A displayable category that groups property UIs under a parent name. It may offer a custom
 * editor that builds a component whose changes are later accepted or rolled back.
 */
package com.oracle.tools.ide.projectless.api.ui;

import java.awt.Component;
import java.util.Collection;
import java.util.List;

public interface CategoryUI extends Displayable {
    
    interface CustomEditorSupport {
        Component getEditor(List<? extends PropertyUI> properties);

        void acceptChanges();

        void rollbackChanges();
    }

    CustomEditorSupport getCustomEditorSupport();

    Collection<? extends PropertyUI> getProperties();

    String getParent();

}
