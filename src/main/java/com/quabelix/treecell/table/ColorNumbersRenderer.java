/*
 * Tints numeric table cells toward a dark green or dark red by how far their value lies above or
 * below a base taken from column statistics. The statistics for every column are computed lazily
 * on the first numeric cell rendered, from the tree sheet's data rows, and are cached by sheet
 * column index until resetStats or a ColorPerColumns change clears them. The colouring lives in
 * applyToTableCellRendererComponent, so it runs both from this renderer's own
 * getTableCellRendererComponent and from any caller that uses it as a decorator on another label.
 */
package com.quabelix.treecell.table;

import com.quabelix.model.Model;
import com.quabelix.model.NumberStats;
import com.quabelix.treecell.Treecell;
import com.quabelix.treecell.TreeSheet;
import com.quabelix.treecell.actions.ShowNumbersStatsAction;
import com.quabelix.ui.ColorUtils;
import com.quabelix.ui.components.table.TableCellDecorator;
import com.quabelix.util.StringUtils;

import java.awt.Color;
import java.awt.Component;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

public final class ColorNumbersRenderer extends DefaultTableCellRenderer implements TableCellDecorator {
	private static final Color NEGATIVE_COLOR = new Color(102, 0, 0);
	private static final Color POSITIVE_COLOR = new Color(0, 102, 0);
	private Model model;
	/**
	 * Null means not computed yet; keys are sheet column indexes, not table column indexes.
	 */
	private Map<Integer, NumberStats> statsByColumn;

	/**
	 * Create a new Number renderer
	 * 
	 * @param model
	 *            the model
	 */
	public ColorNumbersRenderer(Model model) {
		this.model = model;
		// Dropping the map makes the next rendered numeric cell rebuild it in the new mode.
		model.getChangeListener().addPropertyChangeListener("ColorPerColumns", e -> statsByColumn = null);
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
		// Reset first so a reused label never keeps the tint of the previously rendered cell.
		jlCell.setBackground(table.getBackground());

		boolean colorNumbers = model.getBoolParam("ColorNumbers");
		// The text check depends on the label text having been set already, as the super call does
		// in getTableCellRendererComponent.
		if (colorNumbers && !StringUtils.isBlank(jlCell.getText())) {
			Row row = (Row) value;
			TreeSheet sheet = TreeSheet.forRow(row);
			// Translate the table column to the sheet column so the lookup key matches
			// statsByColumn.
			int columnIndex = sheet.getColumnIndex(tableColumnIndex);
			Cell c = row.getCell(columnIndex);
			TreeSheet.numericValue(c).ifPresent(v -> {
				// Lazily initialize stats by columns
				if (statsByColumn == null) {
					statsByColumn = new HashMap<>();
					// Statistics come from the application's current tree sheet, not from the
					// sheet of the rendered row.
					TreeSheet currentSheet = ((Treecell) model.getApp()).getTreePanel().getSheet();
					List<NumberStats> stats = ShowNumbersStatsAction.collectNumberStats(currentSheet,
							currentSheet.getDataRows());
					// Compare all cell to the same stats or to their column stats?
					boolean perColumn = model.getBoolParam("ColorPerColumns", true);
					if (perColumn) {
						for (NumberStats stat : stats) {
							statsByColumn.put(stat.getIndex(), stat);
						}
					} else {
						NumberStats overallStats = new NumberStats();
						for (NumberStats stat : stats) {
							overallStats.addStat(stat);
						}
						for (NumberStats stat : stats) {
							statsByColumn.put(stat.getIndex(), overallStats);
						}
					}
				}
				NumberStats stats = statsByColumn.get(columnIndex);
				if (stats != null) {
					// Color the cell
					double base = 0;
					String baseText = model.getParam("ColorBase");
					// An empty value or "Median" gives the median; any unrecognised value leaves
					// the base at 0.
					if (baseText.isEmpty() || baseText.equals("Median")) {
						base = stats.getMedian();
					} else if (baseText.equals("Mean")) {
						base = stats.getAverage();
					} else if (baseText.equals("Minimum")) {
						base = stats.getMin();
					}
					double relativeValue = v;
					// The rate is the distance from the base divided by the larger half of the
					// range, so it falls within -1..1 for values between min and max. Example: min
					// 0, max 100, median 20 gives divisor max(20, 80) = 80; value 60 gives 0.5,
					// and value 0 gives -0.25. Equal values give a divisor of 0 and a rate of 0.
					double divisor = Math.max(base - stats.getMin(), stats.getMax() - base);
					double rateOfPositive = divisor == 0 ? 0 : (relativeValue - base) / divisor;
					Color newColor;
					if (rateOfPositive >= 0) {
						newColor = ColorUtils.getInBetween(table.getBackground(), POSITIVE_COLOR, rateOfPositive);
					} else {
						// Negative rates are shifted by +1 into 0..1, so -0.25 becomes 0.75 for
						// the blend between the negative colour and the background.
						newColor = ColorUtils.getInBetween(NEGATIVE_COLOR, table.getBackground(), rateOfPositive + 1);
					}
					jlCell.setBackground(newColor);
				}
			});
		}
	}

	/**
	 * Clears the cached statistics so the next numeric cell rendered recomputes them.
	 */
	public void resetStats() {
		statsByColumn = null;
	}
}
