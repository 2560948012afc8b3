package com.quabelix.ui.components.table;

import javax.swing.JLabel;
import javax.swing.JTable;

/** Changes a label already set up by a cell renderer. */
public interface TableCellDecorator {
    void applyToTableCellRendererComponent(JLabel jlCell, JTable table, Object value, boolean isSelected,
            boolean hasFocus, int tableRowIndex, int tableColumnIndex);
}
