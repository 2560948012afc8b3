/*
 * Splits rows into groups keyed by their first row, using RowComparator on a single column, and
 * builds short labels for the value range a group covers. groupRows sorts the list, starts a new
 * group wherever the column value changes, and when that gives 15 or more groups hands the result
 * to mergeSmallGroups to fold adjacent small groups together. rangeText turns the first and last
 * rows of a group into text such as a common-prefix range or an integer range.
 */
package com.quabelix.treecell.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.joeffice.spreadsheet.cell.CellUtils;

/**
 * Utility class to handle a group of rows
 *
 */
public final class RowGroups {
	/**
	 * Group rows by the columns: a parent row = a map row where all the rows to the
	 * key belong to it. Rows are sorted
	 * 
	 * @param rows        the rows to group
	 * @param columnIndex the column index to group by
	 * 
	 * @return the groups of rows
	 */
	public static Map<Row, List<Row>> groupRows(List<Row> rows, int columnIndex) {
		// First sort rows and group them
		RowComparator rowComparator = new RowComparator(columnIndex);
		// Sorts the caller's list in place; equal values become adjacent, which the single pass
		// below relies on.
		Collections.sort(rows, rowComparator);
		Map<Row, List<Row>> rowGroups = new LinkedHashMap<>();
		Row currentRow = null;
		for (Row row : rows) {
			// Compares against the current group's key row; the null check starts the first group
			// on the first pass.
			int c = rowComparator.compareRows(currentRow, row);
			if (currentRow == null || c != 0) {
				currentRow = row;
				// The key row is not added to its own list; the list holds only the equal rows
				// that follow it.
				rowGroups.put(row, new ArrayList<>());
			} else {
				List<Row> rowsToKeep = rowGroups.get(currentRow);
				rowsToKeep.add(row);
			}

		}
		// Now try to merge small groups if we have 15 groups or more after grouping
		if (rowGroups.size() < 15) {
			return rowGroups;
		} else {
			// Merge small groups up to a size of 1/10 of the data rows
			return mergeSmallGroups(rowGroups, rows.size() / 10);
		}
	}

	/**
	 * Walks the groups in order. A group whose list exceeds groupSize is kept as it is, after
	 * flushing any pending merge. Smaller groups are folded into a pending group keyed by the
	 * first small key row, whose list gets the later key rows plus every member, and it is flushed
	 * once it exceeds groupSize. Example with groupSize 5: A(2), B(2), C(10) gives A with 5 rows
	 * (a1, a2, B, b1, b2), then C unchanged.
	 */
	private static Map<Row, List<Row>> mergeSmallGroups(Map<Row, List<Row>> rowGroups, int groupSize) {
		Map<Row, List<Row>> mergedGroups = new LinkedHashMap<>();
		Row rowGroupKey = null;
		List<Row> mergedRows = new ArrayList<Row>();
		for (Row row : rowGroups.keySet()) {
			List<Row> rowsToKeep = rowGroups.get(row);
			if (rowsToKeep.size() > groupSize) {
				if (rowGroupKey != null) {
					mergedGroups.put(rowGroupKey, mergedRows);
					rowGroupKey = null;
					mergedRows = new ArrayList<Row>();
				}
				mergedGroups.put(row, rowsToKeep);
			} else {
				if (rowGroupKey == null) {
					rowGroupKey = row;
				} else {
					mergedRows.add(row);
				}
				mergedRows.addAll(rowsToKeep);
				if (mergedRows.size() > groupSize) {
					mergedGroups.put(rowGroupKey, mergedRows);
					rowGroupKey = null;
					mergedRows = new ArrayList<Row>();
				}
			}
		}

		// Flushes a trailing merged group that never grew past groupSize.
		if (rowGroupKey != null) {
			mergedGroups.put(rowGroupKey, mergedRows);
		}

		return mergedGroups;
	}

	public static String rangeText(Row firstRow, Row lastRow, int columnIndex) {
		Cell firstCell = firstRow.getCell(columnIndex);
		Cell lastCell = lastRow.getCell(columnIndex);
		Comparable<?> firstValue = CellUtils.getCellValue(firstCell);
		Comparable<?> lastValue = CellUtils.getCellValue(lastCell);
		// No range to compute
		if (firstValue.equals(lastValue)) {
			return CellUtils.getFormattedText(firstCell);
		}
		// Compute range
		if (firstValue instanceof String && lastValue instanceof String) {
			String firstString = (String) firstValue;
			String lastString = (String) lastValue;
			// Cuts both strings just past the first differing character. Example: "apple" and
			// "apricot" give "app .. apr"; "abc" and "ab" give "abc .. ab"; and "ab" and "abc"
			// fall through to give "ab .. abc".
			for (int i = 0; i < firstString.length(); i++) {
				char c = firstString.charAt(i);
				if (lastString.length() == i) {
					return firstString.substring(0, i + 1) + " .. " + lastString;
				} else if (c != lastString.charAt(i)) {
					return firstString.substring(0, i + 1) + " .. " + lastString.substring(0, i + 1);
				}
			}
			if (firstString.length() == lastString.length()) {
				return firstString;
			} else {
				return firstString + " .. " + lastString.substring(0, firstString.length() + 1);
			}
		} else if (firstValue instanceof Number && lastValue instanceof Number) {
			Number firstNumber = (Number) firstValue;
			Number lastNumber = (Number) lastValue;
			// Show the range as integers
			return firstNumber.intValue() + " .. " + lastNumber.intValue();
		} else {
			// Mixed value types fall back to both formatted texts joined by " .. ".
			return CellUtils.getFormattedText(firstCell) + " .. " + CellUtils.getFormattedText(lastCell);
		}
	}
}
