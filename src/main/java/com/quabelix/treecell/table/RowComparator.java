/*
 * Orders spreadsheet rows by the value in one column, for sorting and for finding where a run of
 * equal values ends. Null rows and missing cells sort before present ones.
 */
package com.quabelix.treecell.table;

import com.quabelix.util.StringUtils;

import java.util.Comparator;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.joeffice.spreadsheet.cell.CellUtils;

/**
 * Compares rows by the specified column.
 *
 */
public final class RowComparator implements Comparator {
	private int columnIndex;

	/**
	 * Create a row comparator
	 * 
	 * @param columnIndex the column index
	 */
	public RowComparator(int columnIndex) {
		this.columnIndex = columnIndex;
	}

	public int compareRows(Row row1, Row row2) {
		if (row1 == null && row2 == null) {
			return 0;
		}
		if (row1 == null) {
			return -1;
		}
		if (row2 == null) {
			return 1;
		}

		Cell cell1 = row1.getCell(columnIndex);
		Cell cell2 = row2.getCell(columnIndex);
		// The same cell object, including both missing, counts as equal.
		if (cell1 == cell2) {
			return 0;
		}
		if (cell1 == null) {
			return -1;
		}
		if (cell2 == null) {
			return 1;
		}
		// We can safely use the value if both are of the same type, otherwise compare text
		if (cell1.getCellType() == cell2.getCellType()) {
			return CellUtils.getCellValue(cell1).compareTo(CellUtils.getCellValue(cell2));
		} else {
			return StringUtils.compareWithNumbers(CellUtils.getFormattedText(cell1),
					CellUtils.getFormattedText(cell2));
		}
	}

	@Override
	public int compare(Object o1, Object o2) {
		// Raw Comparator so it can sort List<Row>; a non-Row argument throws ClassCastException.
		return compareRows((Row) o1, (Row) o2);
	}
}
