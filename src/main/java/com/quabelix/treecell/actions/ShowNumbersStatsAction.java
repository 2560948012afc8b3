/*
 * Computes number statistics over the tree panel's matching rows and shows them in a table dialog
 * titled with the selected path. collectNumberStats picks each level column whose cell in the
 * first row holds a number, then gathers that column's numbers across all rows into one
 * NumberStats.
 */
package com.quabelix.treecell.actions;

import com.quabelix.actions.DefaultAction;
import com.quabelix.model.Model;
import com.quabelix.model.NumberStats;
import com.quabelix.treecell.Treecell;
import com.quabelix.treecell.TreeSheet;
import com.quabelix.treecell.panels.SheetPanel;
import com.quabelix.treecell.table.StatsTable;
import com.quabelix.ui.DialogUtils;
import com.quabelix.ui.WindowUtils;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.JScrollPane;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

public final class ShowNumbersStatsAction extends DefaultAction {

	public ShowNumbersStatsAction(Model model) {
		super(model, "ShowNumbersStats");
	}

	@Override
	protected boolean perform(ActionEvent e) throws Exception {
		// Column headers come from a comma-separated resource string.
		String[] headers = getModel().getRscString("ShowNumbersStats.Columns").split(",");
		SheetPanel sheetPanel = ((Treecell) getModel().getApp()).getTreePanel();
		List<NumberStats> rows = collectNumberStats(sheetPanel.getSheet(), sheetPanel.getMatchingRows());
		if (rows.isEmpty()) {
			// Empty when no rows match or no level column has a number in the first row.
			DialogUtils.showMessage(getModel(), "NoCellSelected");
			return false;
		}
		StatsTable statsTable = new StatsTable(headers);
		statsTable.getTableModel().addElements(rows);
		JScrollPane scrollPane = statsTable.createScrollPane();
		List<String> path = sheetPanel.getSelectedRowValues();
		// Joins the selected row values, e.g. ["A", "B"] gives "A > B".
		String pathTitle = path.stream().collect(Collectors.joining(" > "));
		String title = getModel().getRscString("ShowNumbersStats.Window.Title") + " (" + pathTitle + ")";
		scrollPane.putClientProperty("Window.Title", title);
		WindowUtils.showDialog(this, scrollPane);
		return false;
	}

	public static List<NumberStats> collectNumberStats(TreeSheet sheet, List<Row> rows) {
		if (rows.isEmpty()) {
			return Collections.emptyList();
		}
		List<NumberStats> numberList = new ArrayList<>();
		Row firstRow = rows.get(0);
		// Levels run 1 to getLevelCount, while level names are read at level - 1, so that list is
		// zero-based.
		for (int level = 1; level <= sheet.getLevelCount(); level++) {
			int index = sheet.getColumnIndex(level);
			// Only the first row decides whether a column counts as numeric.
			Cell cell = firstRow.getCell(index);
			Optional<Double> optionalNumericValue = TreeSheet.numericValue(cell);
			if (optionalNumericValue.isPresent()) {
				NumberStats stats = new NumberStats();
				stats.setName(sheet.getLevelNames().get(level - 1));
				stats.setIndex(index);
				for (Row row : rows) {
					// Cells in any row that have no numeric value are skipped rather than failing
					// the column.
					optionalNumericValue = TreeSheet.numericValue(row.getCell(index));
					optionalNumericValue.ifPresent(stats::addNumber);
				}
				numberList.add(stats);
			}
		}
		return numberList;
	}

}
