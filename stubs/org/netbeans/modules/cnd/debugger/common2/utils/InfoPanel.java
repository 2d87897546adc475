/*
 * Stand-in for the IDE debugger's message panel with one check box.
 */
package org.netbeans.modules.cnd.debugger.common2.utils;

import java.awt.BorderLayout;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class InfoPanel extends JPanel {

    private final JCheckBox checkBox;

    public InfoPanel(String message, String checkBoxText) {
        super(new BorderLayout());
        add(new JLabel(message), BorderLayout.CENTER);
        checkBox = new JCheckBox(checkBoxText);
        add(checkBox, BorderLayout.SOUTH);
    }

    public boolean dontShowAgain() {
        return checkBox.isSelected();
    }
}
