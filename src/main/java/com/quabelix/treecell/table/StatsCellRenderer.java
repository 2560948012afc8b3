/*
 * Renders the statistics table. Each row value is a whole NumberStats, and the model column index
 * selects which statistic becomes the label text. Decimals are limited to three places. The name
 * column is leading-aligned and the numeric columns are trailing-aligned.
 */
package com.quabelix.treecell.table;

import com.quabelix.model.NumberStats;
import com.quabelix.ui.components.table.TableCellDecorator;

import java.awt.Component;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Cell renderer for the statistics table
 *
 */
public final class StatsCellRenderer extends DefaultTableCellRenderer implements TableCellDecorator {
	/**
	 * Locale default format with at most three fraction digits, so 1234.56789 shows as 1,234.568
	 * in an English locale.
	 */
	private NumberFormat numberFormat;

	/**
	 * Create a renderer for the stats table
	 */
	public StatsCellRenderer() {
		numberFormat = DecimalFormat.getInstance();
		numberFormat.setMaximumFractionDigits(3);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		applyToTableCellRendererComponent(this, table, value, isSelected, hasFocus, row, column);

		return this;
	}

	@Override
	public void applyToTableCellRendererComponent(JLabel jlCell, JTable table, Object value, boolean isSelected,
			boolean hasFocus, int tableRowIndex, int tableColumnIndex) {
		// Columns past 7 keep the text the superclass already set from the value. A column the
		// user moved keeps its statistic.
		tableColumnIndex = table.convertColumnIndexToModel(tableColumnIndex);
		NumberStats stats = (NumberStats) value;
		if (tableColumnIndex == 0) {
			jlCell.setText(stats.getName());
		} else if (tableColumnIndex == 1) {
			jlCell.setText(formatValue(stats.getTotal()));
		} else if (tableColumnIndex == 2) {
			jlCell.setText(String.valueOf(stats.getCount()));
		} else if (tableColumnIndex == 3) {
			jlCell.setText(formatValue(stats.getAverage()));
		} else if (tableColumnIndex == 4) {
			jlCell.setText(formatValue(stats.getMedian()));
		} else if (tableColumnIndex == 5) {
			jlCell.setText(formatValue(stats.getMin()));
		} else if (tableColumnIndex == 6) {
			jlCell.setText(formatValue(stats.getMax()));
		} else if (tableColumnIndex == 7) {
			// The percentage is printed as it is with " %", bypassing the formatter.
			jlCell.setText(stats.getPercentage() + " %");
		}
		// Alignment is set on every call because the same label is reused for all columns.
		jlCell.setHorizontalAlignment(tableColumnIndex == 0 ? SwingConstants.LEADING : SwingConstants.TRAILING);
	}

	private String formatValue(double number) {
		return numberFormat.format(number);
	}
}
