package com.oracle.tools.ide.projectless.impl.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import org.openide.awt.Mnemonics;
import org.openide.explorer.propertysheet.editors.EnhancedCustomPropertyEditor;
import org.openide.util.NbBundle;

/**
 * Titled editor of a name=value map (environment variables), shown as a property's custom editor.
 * It shows the given map; initValues reloads the table from it after it was changed elsewhere.
 * The edited pairs become the property's new value when the editor is confirmed.
 */
public final class EnvPanel extends JPanel implements EnhancedCustomPropertyEditor {

    /**
     * Read only by initValues. Edits never write into it; they come out of getPropertyValue as a
     * new map.
     */
    private final Map<String, String> pairs;
    private final DefaultTableModel model = new DefaultTableModel(new Object[]{
        NbBundle.getMessage(EnvPanel.class, "EnvPanel.nameColumn"), // NOI18N
        NbBundle.getMessage(EnvPanel.class, "EnvPanel.valueColumn")}, 0); // NOI18N
    private final JTable table = new JTable(model);

    public EnvPanel(Map<String, String> pairs, String title) {
        super(new BorderLayout());
        this.pairs = pairs;
        setBorder(BorderFactory.createTitledBorder(title));
        add(new JScrollPane(table), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEADING));
        JButton addButton = new JButton();
        Mnemonics.setLocalizedText(addButton, NbBundle.getMessage(EnvPanel.class, "EnvPanel.addButton")); // NOI18N
        // New rows are blank. A row whose name stays blank is dropped by getPropertyValue, so it
        // adds nothing.
        addButton.addActionListener(e -> model.addRow(new Object[]{"", ""})); // NOI18N
        JButton removeButton = new JButton();
        Mnemonics.setLocalizedText(removeButton, NbBundle.getMessage(EnvPanel.class, "EnvPanel.removeButton")); // NOI18N
        removeButton.addActionListener(e -> {
            // With no selection getSelectedRow is -1, which removeRow would reject. Only the first
            // selected row goes.
            if (table.getSelectedRow() >= 0) {
                model.removeRow(table.getSelectedRow());
            }
        });
        buttons.add(addButton);
        buttons.add(removeButton);
        add(buttons, BorderLayout.SOUTH);
        initValues();
    }

    public void initValues() {
        // Cleared first so a reload replaces the rows instead of appending duplicates.
        model.setRowCount(0);
        for (Map.Entry<String, String> pair : pairs.entrySet()) {
            model.addRow(new Object[]{pair.getKey(), pair.getValue()});
        }
    }

    /** The rows with a name, in order. */
    @Override
    public Object getPropertyValue() {
        // Commits a cell still being edited; otherwise its typed text would be missing from the
        // result.
        if (table.isEditing()) {
            table.getCellEditor().stopCellEditing();
        }
        Map<String, String> result = new LinkedHashMap<>();
        for (int row = 0; row < model.getRowCount(); row++) {
            // Names are trimmed, values are not. A later row with the same name replaces the
            // earlier value but keeps its position: rows " A"="1", "A"="2" give {A=2}.
            String name = String.valueOf(model.getValueAt(row, 0)).trim();
            if (!name.isEmpty()) {
                result.put(name, String.valueOf(model.getValueAt(row, 1)));
            }
        }
        return result;
    }
}
