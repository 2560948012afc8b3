/*
 * Stand-in for the spreadsheet library's cell helpers, which no registry serves: the text a cell
 * shows and its value as a Comparable, read with POI.
 */
package org.joeffice.spreadsheet.cell;

import java.util.Map;
import java.util.WeakHashMap;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Workbook;

public final class CellUtils {

    private static final DataFormatter FORMATTER = new DataFormatter();
    /** One evaluator per workbook, as the rows of a sheet are drawn again and again. */
    private static final Map<Workbook, FormulaEvaluator> EVALUATORS = new WeakHashMap<>();

    private CellUtils() {
    }

    public static String getFormattedText(Cell cell) {
        if (cell == null) {
            return "";
        }
        if (cell.getCellType() == CellType.FORMULA) {
            return FORMATTER.formatCellValue(cell, EVALUATORS.computeIfAbsent(cell.getSheet().getWorkbook(),
                    workbook -> workbook.getCreationHelper().createFormulaEvaluator()));
        }
        return FORMATTER.formatCellValue(cell);
    }

    public static Comparable getCellValue(Cell cell) {
        if (cell == null) {
            return "";
        }
        CellType type = cell.getCellType();
        if (type == CellType.FORMULA) {
            type = cell.getCachedFormulaResultType();
        }
        switch (type) {
            case NUMERIC:
                return DateUtil.isCellDateFormatted(cell) ? cell.getDateCellValue() : (Comparable) cell.getNumericCellValue();
            case STRING:
                return cell.getStringCellValue();
            case BOOLEAN:
                return cell.getBooleanCellValue();
            default:
                return getFormattedText(cell);
        }
    }
}
