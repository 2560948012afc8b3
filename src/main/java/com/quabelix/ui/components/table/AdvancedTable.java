/*
 * A table of elements with a row sorter, a filter predicate given the filter text, and drag and
 * drop.
 */
package com.quabelix.ui.components.table;

import com.quabelix.util.StringUtils;

import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.util.function.BiPredicate;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.TransferHandler;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class AdvancedTable<T> extends JTable {

    private BiPredicate<T, String> filter;
    private String filterText = "";
    private boolean matchCellText;

    public AdvancedTable() {
        super(new AdvancedTableModel<T>());
    }

    @SuppressWarnings("unchecked")
    public AdvancedTableModel<T> getTableModel() {
        return (AdvancedTableModel<T>) getModel();
    }

    public void setTableModel(AdvancedTableModel<T> tableModel) {
        RowSorter<? extends TableModel> sorter = getRowSorter();
        super.setRowSorter(null);
        setModel(tableModel);
        setRowSorter(sorter);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setRowSorter(RowSorter<? extends TableModel> sorter) {
        if (sorter instanceof TableRowSorter) {
            ((TableRowSorter<TableModel>) sorter).setModel(getModel());
        }
        super.setRowSorter(sorter);
        applyFilter();
    }

    @SuppressWarnings("unchecked")
    public TableRowSorter<AdvancedTableModel<T>> getTableRowSorter() {
        return (TableRowSorter<AdvancedTableModel<T>>) getRowSorter();
    }

    public void enableSortAndFilter(boolean enable) {
        setRowSorter(enable ? new TableRowSorter<>(getModel()) : null);
    }

    public void setCellRenderer(TableCellRenderer renderer) {
        setDefaultRenderer(Object.class, renderer);
    }

    /** @return the element at the view row */
    public T getElementAt(int viewRow) {
        return getTableModel().getElementAt(convertRowIndexToModel(viewRow));
    }

    /** @return the element of the selected row, or null */
    public T getSelectedElement() {
        int row = getSelectedRow();
        return row < 0 || row >= getRowCount() ? null : getElementAt(row);
    }

    /** Keeps the rows for which the predicate, given the filter text, is true. */
    public void setFilter(BiPredicate<T, String> filter) {
        this.filter = filter;
        applyFilter();
    }

    /**
     * Filters the rows with the text.
     *
     * @param matchCellText whether the rows must also show the text in a cell, except for a
     *            comparison (=, &lt;, &gt;), which is left to the predicate
     */
    public void filter(String text, boolean matchCellText) {
        this.filterText = text == null ? "" : text;
        this.matchCellText = matchCellText;
        applyFilter();
    }

    private void applyFilter() {
        if (getRowSorter() instanceof TableRowSorter) {
            getTableRowSorter().setRowFilter(new RowFilter<AdvancedTableModel<T>, Integer>() {
                @Override
                public boolean include(Entry<? extends AdvancedTableModel<T>, ? extends Integer> entry) {
                    T element = entry.getModel().getElementAt(entry.getIdentifier());
                    return (filter == null || filter.test(element, filterText)) && showsText(element);
                }
            });
        }
    }

    private boolean showsText(T element) {
        if (!matchCellText || filterText.isBlank() || StringUtils.containsAny(filterText, new String[] {"=", "<", ">"})) {
            return true;
        }
        String searched = filterText.trim().toLowerCase();
        for (int column = 0; column < getColumnCount(); column++) {
            // Drawn as the first row, so the cell shows its whole value
            Component cell = getCellRenderer(0, column).getTableCellRendererComponent(this, element, false, false, 0, column);
            if (cell instanceof JLabel && String.valueOf(((JLabel) cell).getText()).toLowerCase().contains(searched)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param exporter gives the data dragged out
     * @param importer takes dropped data and the drop action, and tells whether it took it
     */
    public void enableDragAndDrop(Supplier<Transferable> exporter, BiPredicate<Transferable, Integer> importer) {
        setDragEnabled(true);
        setTransferHandler(new TransferHandler() {
            @Override
            public int getSourceActions(JComponent c) {
                return COPY;
            }

            @Override
            protected Transferable createTransferable(JComponent c) {
                return exporter.get();
            }

            @Override
            public boolean canImport(TransferSupport support) {
                return true;
            }

            @Override
            public boolean importData(TransferSupport support) {
                return importer.test(support.getTransferable(), support.isDrop() ? support.getDropAction() : COPY);
            }
        });
    }
}
