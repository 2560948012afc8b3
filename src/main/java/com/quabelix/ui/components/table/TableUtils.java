/*
 * Measures how wide a table column needs to be to show its header and every row, using the
 * renderers the table paints with.
 */
package com.quabelix.ui.components.table;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public final class TableUtils {

    private TableUtils() {
    }

    /** @return the widest of the header and the cells of the view column */
    public static int getColumnPreferredWidth(JTable table, int column) {
        TableColumn tableColumn = table.getColumnModel().getColumn(column);
        // Uses the column's own header renderer, else the header's default one, else none when the
        // table has no header, which counts the header width as 0.
        TableCellRenderer headerRenderer = tableColumn.getHeaderRenderer() != null ? tableColumn.getHeaderRenderer()
                : table.getTableHeader() != null ? table.getTableHeader().getDefaultRenderer() : null;
        int width = headerRenderer == null ? 0 : headerRenderer.getTableCellRendererComponent(table,
                tableColumn.getHeaderValue(), false, false, -1, column).getPreferredSize().width;
        for (int row = 0; row < table.getRowCount(); row++) {
            // prepareRenderer sets the cell up as the table paints it, so the width matches the
            // drawn cell; every view row is measured, so the cost grows with the row count.
            width = Math.max(width, table.prepareRenderer(table.getCellRenderer(row, column), row, column).getPreferredSize().width);
        }
        return width;
    }
}
