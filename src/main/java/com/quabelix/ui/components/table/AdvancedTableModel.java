/*
 * Table model over a list of column names and a list of elements: the names give the column count,
 * the elements the row count, and every cell of a row returns the row's whole element, leaving
 * each renderer to pick what its column shows.
 */
package com.quabelix.ui.components.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/** Table model of a list of elements; the value of each cell is the element of its row. */
public class AdvancedTableModel<T> extends AbstractTableModel {

    private List<String> columnNames = new ArrayList<>();
    private List<T> elements = new ArrayList<>();

    public void setColumnNames(List<String> names) {
        // Copies the names, so later changes to the caller's list do not reach the table; the
        // structure event makes the table rebuild its columns.
        columnNames = new ArrayList<>(names);
        fireTableStructureChanged();
    }

    public void setColumnNames(String[] names) {
        setColumnNames(Arrays.asList(names));
    }

    public void setElements(List<T> newElements) {
        // Copies the list and replaces the held one, then tells listeners that all rows changed.
        elements = new ArrayList<>(newElements);
        fireTableDataChanged();
    }

    public void addElements(List<T> newElements) {
        // Appends to the held list in place, so a list given to setElements earlier is not
        // affected.
        elements.addAll(newElements);
        fireTableDataChanged();
    }

    public T getElementAt(int row) {
        return elements.get(row);
    }

    public List<T> getAllElements() {
        // Returns the held list itself; changes made through it fire no table event.
        return elements;
    }

    @Override
    public String getColumnName(int column) {
        return columnNames.get(column);
    }

    @Override
    public int getRowCount() {
        return elements.size();
    }

    @Override
    public int getColumnCount() {
        return columnNames.size();
    }

    @Override
    public Object getValueAt(int row, int column) {
        // The column is ignored: every column gets the element.
        return elements.get(row);
    }
}
