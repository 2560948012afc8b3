/*
 * Opens the sales workbook with every level expanded before each test, applies filter texts to the
 * sheet panel on the event thread, and compares the Sales column of the rows left. The tests
 * expect each filter to replace the one before, so one test can try several in a row.
 */
package com.quabelix.treecell;

import static com.quabelix.treecell.Driver.SALES;
import static com.quabelix.treecell.Driver.onEdt;
import static com.quabelix.treecell.Driver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The filter rules of the sheet panel, on the sales rows opened to their last level. */
class FilterTest {

    /**
     * The Sales column in display order with no filter: Bergen 12, Oslo 5 and 20, Rome 30 and 8.
     */
    private static final List<String> ALL = List.of("12", "5", "20", "30", "8");

    @TempDir
    Path home;

    private Driver driver;

    @BeforeEach
    void openEveryLevel() throws Exception {
        driver = Driver.start(home, "File=" + Driver.xlsx(home, "sales.xlsx", SALES));
        // One row, the sheet node, means the file has loaded; expanding from it gives the five
        // sales lines.
        waitFor(() -> driver.table().getRowCount() == 1);
        driver.menu("ExpandSelected", 5);
    }

    @AfterEach
    void stop() throws Exception {
        driver.close();
    }

    /** @return the Sales values of the rows that the filter keeps */
    private List<String> filter(String text) throws Exception {
        onEdt(() -> {
            driver.panel().filter(text);
            return null;
        });
        // Column 4 is Sales, after the Sheet, Region, City and Product columns.
        return driver.shown(4);
    }

    @Test
    void comparisonsOnNumbers() throws Exception {
        assertEquals(List.of("12"), filter("Sales = 12"));
        assertEquals(List.of("5"), filter("Sales < 8"));
        assertEquals(List.of("5", "8"), filter("Sales <= 8"));
        assertEquals(List.of("20", "30"), filter("Sales >= 20"));
        assertEquals(List.of("5", "20", "30", "8"), filter("Sales <> 12"));
        // A comma in a number: 11,5 is expected to fall between 8 and 12, while 1,000 lies above
        // every sale.
        assertEquals(List.of("12", "20", "30"), filter("Sales > 11,5"));
        assertEquals(List.of(), filter("Sales > 1,000"));
    }

    @Test
    void comparisonsOnTextAndPlainText() throws Exception {
        assertEquals(List.of("20", "8"), filter("Product = Pears"));
        // Text compares in alphabetical order, so only Rome comes after Oslo. A bare word with no
        // operator matches regardless of case.
        assertEquals(List.of("30", "8"), filter("City > Oslo"));
        assertEquals(List.of("5", "20"), filter("oslo"));
    }

    @Test
    void emptyIncompleteOrUnknownFiltersKeepEveryRow() throws Exception {
        assertEquals(ALL, filter(""));
        assertEquals(ALL, filter("Sales >"));
        assertEquals(ALL, filter("Price > 3"));
        assertEquals(ALL, filter("Sales > 1x"));
    }

    @Test
    void aFoldedNodeStaysWhenOneOfItsRowsMatches() throws Exception {
        // Folding the sheet node and opening one level leaves North and South as folded nodes.
        // Only South holds a sale above 25, Rome's 30, so only South stays.
        driver.select(0, 0);
        driver.menu("CollapseNode", 1);
        driver.menu("ExpandNode", 2);
        onEdt(() -> {
            driver.panel().filter("Sales > 25");
            return null;
        });
        assertEquals(List.of("South"), driver.shown(1));
    }
}
