/*
 * Tests RowComparator and RowGroups on rows whose only cell is in column 0. They cover ordering,
 * grouping equal values under a key row, merging many groups into fewer, and the "from .. to" text
 * of a group.
 */
package com.quabelix.treecell.table;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/** Ordering, grouping and range texts of rows on one column. */
class RowsTest {

    private final Sheet sheet = new XSSFWorkbook().createSheet();

    private Row row(Object value) {
        // getPhysicalNumberOfRows grows with each created row, so each call adds the next row and
        // rows keep their creation order.
        Row row = sheet.createRow(sheet.getPhysicalNumberOfRows());
        if (value instanceof Number) {
            row.createCell(0).setCellValue(((Number) value).doubleValue());
        } else if (value != null) {
            row.createCell(0).setCellValue((String) value);
        }
        return row;
    }

    @Test
    void comparatorOrdersNumbersByValueAndMixedTypesByText() {
        RowComparator comparator = new RowComparator(0);
        assertTrue(comparator.compare(row(2), row(10)) < 0);
        assertTrue(comparator.compare(row("b"), row("a")) > 0);
        // Mixed types compare as text: "item 9" sorts after "10" because 'i' sorts after '1'.
        assertTrue(comparator.compare(row("item 9"), row(10)) > 0);
        // A row with no cell sorts before "a", and a null row before any row; two nulls are equal.
        assertTrue(comparator.compare(row(null), row("a")) < 0);
        assertTrue(comparator.compareRows(null, row("a")) < 0);
        assertEquals(0, comparator.compareRows(null, null));
    }

    @Test
    void groupsHoldTheRowsEqualToTheirKeyRow() {
        Row oslo = row("Oslo");
        Row rome = row("Rome");
        Row oslo2 = row("Oslo");
        Map<Row, List<Row>> groups = RowGroups.groupRows(new ArrayList<>(List.of(rome, oslo, oslo2)), 0);
        // Keys come out sorted (Oslo before Rome), not in input order. Each key row lists only the
        // other rows equal to it, never itself.
        assertEquals(List.of(oslo, rome), new ArrayList<>(groups.keySet()));
        assertEquals(List.of(oslo2), groups.get(oslo));
        assertEquals(List.of(), groups.get(rome));
    }

    @Test
    void fifteenGroupsOrMoreAreMergedIntoBiggerOnes() {
        List<Row> rows = new ArrayList<>();
        for (int index = 0; index < 20; index++) {
            rows.add(row(index));
        }
        Map<Row, List<Row>> groups = RowGroups.groupRows(rows, 0);
        // Twenty distinct values form five groups of four, keyed by rows 0, 4, 8, 12 and 16.
        assertEquals(List.of(rows.get(0), rows.get(4), rows.get(8), rows.get(12), rows.get(16)), new ArrayList<>(groups.keySet()));
        assertEquals(rows.subList(17, 20), groups.get(rows.get(16)));
    }

    @Test
    void rangeTextCutsJustPastTheFirstDifference() {
        // "apple" and "apricot" first differ at index 2, so both are cut to three characters.
        // Shorter text such as "ab" stays whole.
        assertEquals("app .. apr", RowGroups.rangeText(row("apple"), row("apricot"), 0));
        assertEquals("ab .. abc", RowGroups.rangeText(row("ab"), row("abc"), 0));
        assertEquals("Oslo", RowGroups.rangeText(row("Oslo"), row("Oslo"), 0));
        // Numbers are not cut by characters: 30 keeps both digits, while 2.5 shows as 2.
        assertEquals("2 .. 30", RowGroups.rangeText(row(2.5), row(30), 0));
    }
}
