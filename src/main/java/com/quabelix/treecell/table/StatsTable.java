/*
 * Table listing one NumberStats per row in eight columns: name, total, count, average, median,
 * min, max and percentage. Each column is drawn by StatsCellRenderer through RendererFactory. The
 * constructor installs the model, the renderer, per-column sort comparators and selection rules.
 * Drag support gets a supplier that exports the selection as tab-separated text and an import
 * handler that accepts nothing. createScrollPane sizes its viewport to show every row at once.
 */
package com.quabelix.treecell.table;

import com.quabelix.io.LogManager;
import com.quabelix.model.NumberStats;
import com.quabelix.ui.components.table.AdvancedTable;
import com.quabelix.ui.components.table.AdvancedTableModel;
import com.quabelix.ui.components.table.RendererFactory;
import com.quabelix.ui.components.table.TableCellDecorator;
import com.quabelix.util.StringUtils;

import java.awt.Dimension;
import java.awt.datatransfer.StringSelection;
import java.util.Comparator;

import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableRowSorter;

public final class StatsTable extends AdvancedTable<NumberStats> {
	/**
	 * Create a new Stats table
	 * 
	 * @param columnNames the column names
	 */
	public StatsTable(String... columnNames) {
		AdvancedTableModel tableModel = new AdvancedTableModel();
		tableModel.setColumnNames(columnNames);
		setTableModel(tableModel);
		setCellRenderer(RendererFactory
				.createBiColorTableCellRenderer(new TableCellDecorator[] { new StatsCellRenderer() }));
		enableDragAndDrop(() -> {
			return new StringSelection(copySelectedText());
		}, (transferable, action) -> {
			return false;
		});
		enableSortAndFilter(true);
		// Handle comparator by column index
		TableRowSorter rowSorter = getTableRowSorter();
		// Installs one comparator per column, ordering the NumberStats row objects by the
		// statistic that column shows.
		for (int i = 0; i < 8; i++) {
			Comparator<NumberStats> comparator;
			switch (i) {
			case 0:
				comparator = (n1, n2) -> StringUtils.compareStrings(n1.getName(), n2.getName());
				break;
			case 1:
				comparator = (n1, n2) -> Double.compare(n1.getTotal(), n2.getTotal());
				break;
			case 2:
				comparator = (n1, n2) -> n1.getCount() - n2.getCount();
				break;
			case 3:
				comparator = (n1, n2) -> Double.compare(n1.getAverage(), n2.getAverage());
				break;
			case 4:
				comparator = (n1, n2) -> Double.compare(n1.getMedian(), n2.getMedian());
				break;
			case 5:
				comparator = (n1, n2) -> Double.compare(n1.getMin(), n2.getMin());
				break;
			case 6:
				comparator = (n1, n2) -> Double.compare(n1.getMax(), n2.getMax());
				break;
			case 7:
				comparator = (n1, n2) -> n1.getPercentage() - n2.getPercentage();
				break;
			default:
				LogManager.logInfo("Invalid sorting column " + i);
				comparator = (n1, n2) -> 0;
				break;
			}
			rowSorter.setComparator(i, comparator);
		}
		getTableHeader().setReorderingAllowed(true);
		// A single row interval together with column selection lets the user select a rectangular
		// block for copying.
		setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		setColumnSelectionAllowed(true);
		setDragEnabled(false);
	}

	/**
	 * Create a scroll pane with the statistics table
	 * 
	 * @return the scroll pane
	 */
	public final JScrollPane createScrollPane() {
		JScrollPane scrollPane = new JScrollPane(this);
		scrollPane.setPreferredSize(new Dimension(getPreferredSize().width,
				getRowHeight() * getRowCount() + getTableHeader().getPreferredSize().height + 4));
		return scrollPane;
	}

	/**
	 * Builds one line per selected row, with cells in the order of getSelectedColumns, mapping
	 * model column numbers to statistics the same way StatsCellRenderer does.
	 */
	private String copySelectedText() {
		StringBuilder strBuilder = new StringBuilder();
		int[] selectedRows = getSelectedRows();
		int[] selectedColumns = getSelectedColumns();
		for (int row : selectedRows) {
			NumberStats stats = getElementAt(row);
			for (int i = 0; i < selectedColumns.length; i++) {
				int c = convertColumnIndexToModel(selectedColumns[i]);
				String cellText;
				switch (c) {
				case 0:
					cellText = stats.getName();
					break;
				case 1:
					cellText = formatNumber(stats.getTotal());
					break;
				case 2:
					cellText = String.valueOf(stats.getCount());
					break;
				case 3:
					cellText = formatNumber(stats.getAverage());
					break;
				case 4:
					cellText = formatNumber(stats.getMedian());
					break;
				case 5:
					cellText = formatNumber(stats.getMin());
					break;
				case 6:
					cellText = formatNumber(stats.getMax());
					break;
				case 7:
					cellText = stats.getPercentage() + " %";
					break;
				default:
					cellText = "";
					break;
				}
				// Cells are separated by tabs and every row ends with a newline, including the
				// last.
				strBuilder.append(cellText).append(i < selectedColumns.length - 1 ? "\t" : "\n");
			}
		}
		return strBuilder.toString();
	}

	/**
	 * Whole numbers print without a decimal part: 3.0 gives "3", while 3.25 stays "3.25".
	 */
	private static String formatNumber(double number) {
		if (number % 1 == 0) {
			return String.valueOf((long) number);
		} else {
			return String.valueOf(number);
		}
	}
}
