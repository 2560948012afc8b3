/*
 * Tests TreeSheet against small sheets built in memory, with data shifted to start at column 2.
 * They cover finding columns by level name, comparing row keys up to a level, reading numbers from
 * cells, finding numeric columns and building their value tree, and folding and unfolding rows.
 * The sheet helper makes the header row's texts the level names, so level 1 is the first header,
 * level 2 the second, and so on. TreeSheet keeps static per-row state (setRowLevel,
 * getTrackedRows), which is wiped after every test.
 */
package com.quabelix.treecell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.model.Node;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Grouping, keys and numeric values of the tree sheet. */
class TreeSheetTest {

    /**
     * All sheets of one test share this workbook; under JUnit 5's default per-method lifecycle
     * each test gets a new one.
     */
    private final Workbook workbook = new XSSFWorkbook();

    /** A sheet whose cells start at column 2, the header in its first row. */
    private TreeSheet sheet(Object[][] rows) {
        Sheet sheet = workbook.createSheet();
        for (int index = 0; index < rows.length; index++) {
            Row row = sheet.createRow(index);
            for (int column = 0; column < rows[index].length; column++) {
                Object value = rows[index][column];
                // Numbers are stored as doubles and strings as text. A null leaves the cell
                // uncreated, which is the "missing cell" the key tests rely on.
                if (value instanceof Number) {
                    // The offset of 2 is why getFirstColumn is expected to be 2 rather than 0.
                    row.createCell(column + 2).setCellValue(((Number) value).doubleValue());
                } else if (value != null) {
                    row.createCell(column + 2).setCellValue((String) value);
                }
            }
        }
        TreeSheet treeSheet = TreeSheet.forSheet(sheet);
        treeSheet.getDataRows();
        // Every header becomes a level name, in sheet order; tests that need other levels call
        // setLevelNames again.
        treeSheet.setLevelNames(treeSheet.getHeaders());
        return treeSheet;
    }

    @AfterEach
    void forget() {
        // The static per-row state is cleared here so rows tracked or levelled in one test cannot
        // affect the next.
        TreeSheet.clearAll();
    }

    @Test
    void columnsAreFoundByLevelNameFromTheFirstUsedColumn() {
        TreeSheet sheet = sheet(Driver.SALES);
        assertEquals(2, sheet.getFirstColumn());
        assertEquals(List.of("Region", "City", "Product", "Sales"), sheet.getHeaders());
        sheet.setLevelNames(List.of("Product", "Region"));
        // Level 0 gives column 0. Level 1 is "Product", the third header, so 2 + 2 = 4. Level 2 is
        // "Region", the first header, so 2 + 0 = 2.
        assertEquals(List.of(0, 4, 2), List.of(sheet.getColumnIndex(0), sheet.getColumnIndex(1), sheet.getColumnIndex(2)));
        assertEquals(5, sheet.getDataRows().size());
        TreeSheet headerOnly = sheet(new Object[][] {{"Region", "Sales"}});
        assertEquals(List.of(), headerOnly.getDataRows());
        // With no data rows the offset is not applied, so level 2 ("Sales", header index 1) gives
        // 1 instead of 3.
        assertEquals(1, headerOnly.getColumnIndex(2), "no data rows leave the first column");
    }

    @Test
    void sameKeysComparesTheLevelsUpToTheLast() {
        // Rows: 0 North/Oslo, 1 North/-, 2 North/Bergen, 3 -/Oslo.
        TreeSheet sheet = sheet(new Object[][] {{"Region", "City"}, {"North", "Oslo"}, {"North", null},
            {"North", "Bergen"}, {null, "Oslo"}});
        List<Row> rows = sheet.getDataRows();
        // Level 1 compares only Region, where both rows are North. Level 2 adds City, where Oslo
        // differs from Bergen.
        assertTrue(sheet.sameKeys(rows.get(0), rows.get(2), 1));
        assertFalse(sheet.sameKeys(rows.get(0), rows.get(2), 2));
        assertTrue(sheet.sameKeys(rows.get(0), rows.get(1), 2), "a missing cell matches");
        // The first argument acts as the template: a cell it lacks fails, while a cell the second
        // row lacks passes.
        assertFalse(sheet.sameKeys(rows.get(3), rows.get(0), 1), "a missing template cell does not");
        assertTrue(sheet.sameKeys(rows.get(3), rows.get(0), 0));
        // This holds only because the listed rows act as templates: row 2 against row 1 matches at
        // North, and row 1's missing City is allowed.
        assertTrue(sheet.matchesAny(List.of(rows.get(2), rows.get(0)), rows.get(1), 2));
    }

    @Test
    void numericValueReadsNumbersAndFormulasButNotDatesOrText() throws Exception {
        Row row = workbook.createSheet().createRow(0);
        row.createCell(0).setCellValue(4);
        row.createCell(1).setCellFormula("A1*2");
        row.createCell(2).setCellValue("4");
        Cell date = row.createCell(3);
        // Format 14 makes this cell date-formatted, so its number must be rejected.
        date.setCellValue(45000);
        CellStyle dateStyle = workbook.createCellStyle();
        dateStyle.setDataFormat((short) 14);
        date.setCellStyle(dateStyle);
        List<Optional<Double>> values = new ArrayList<>();
        // Column 4 was never created, so the fifth call gets null and must give empty.
        for (int column = 0; column < 5; column++) {
            values.add(TreeSheet.numericValue(row.getCell(column)));
        }
        // The formula is evaluated on demand (4 * 2 = 8), while the text "4" is not parsed.
        assertEquals(List.of(Optional.of(4.0), Optional.of(8.0), Optional.empty(), Optional.empty(), Optional.empty()), values);
        try (Workbook other = new XSSFWorkbook()) {
            Row otherRow = other.createSheet().createRow(0);
            otherRow.createCell(0).setCellValue(7);
            otherRow.createCell(1).setCellFormula("A1*2");
            // 14 comes from this workbook's A1 (7 * 2), so evaluation must use the cell's own
            // workbook.
            assertEquals(Optional.of(14.0), TreeSheet.numericValue(otherRow.getCell(1)), "a formula of another workbook");
        }
    }

    @Test
    void numericColumnsAndTheTreeOfTheirValues() {
        TreeSheet sheet = sheet(new Object[][] {{"Region", "City", "Sales", "Change"}, {"North", "Oslo", 5, -1},
            {"North", "Oslo", 20, 2}, {"South", "Rome", 30, 3}});
        assertEquals(List.of("Sales", "Change"), sheet.getNumericColumns());
        // Change holds -1, so only Sales counts as having no negatives.
        assertEquals(List.of("Sales"), sheet.getColumnsWithoutNegatives());
        Node<Double> root = sheet.buildTree("Sales");
        // Both North/Oslo rows put their Sales value, in row order, under a node named after the
        // column.
        assertEquals(List.of(5.0, 20.0), root.findSubNode(List.of("North", "Oslo", "Sales")).get().getElements());
        // South's only row (Rome, 30) shows up in the sub-elements of the South node.
        assertEquals(List.of(30.0), root.findSubNode(List.of("South")).get().getSubElements());
    }

    @Test
    void collapseFoldsEqualKeysUnderOneRowAndExpandBringsThemBack() {
        TreeSheet sheet = sheet(Driver.SALES);
        List<Row> rows = sheet.getDataRows();
        // Every row starts at level 1, so the step to level 2 on expanding can be seen.
        rows.forEach(row -> TreeSheet.setRowLevel(row, 1));
        sheet.collapseMatching(rows.get(0), 0);
        assertEquals(List.of(rows.get(0), rows.get(3)), new ArrayList<>(TreeSheet.getTrackedRows(rows.get(0))));
        assertEquals(rows.get(2), sheet.getLastChild(rows.get(0)));
        // Expanding returns the folded children, rows 1 and 2, and puts them at level 2, which
        // raises getMaxLevel to 2.
        List<Row> expanded = sheet.expandRow(rows.get(0), 2, false);
        assertEquals(List.of(rows.get(1), rows.get(2)), expanded);
        assertEquals(2, TreeSheet.getRowLevel(rows.get(2)));
        assertEquals(2, sheet.getMaxLevel());
        assertEquals(List.of(), sheet.expandRow(rows.get(0), 2, false), "the children are handed out once");
    }
}
