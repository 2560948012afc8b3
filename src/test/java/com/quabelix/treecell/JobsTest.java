package com.quabelix.treecell;

import static com.quabelix.treecell.Driver.SALES;
import static com.quabelix.treecell.Driver.choose;
import static com.quabelix.treecell.Driver.dialog;
import static com.quabelix.treecell.Driver.ok;
import static com.quabelix.treecell.Driver.onEdt;
import static com.quabelix.treecell.Driver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the program, from its start as a user runs it. */
class JobsTest {

    @TempDir
    Path home;

    /** Starts with the file and waits until its sheet is shown. */
    private Driver startWith(File file) throws Exception {
        Driver driver = Driver.start(home, "File=" + file);
        waitFor(() -> driver.table().getRowCount() == 1);
        return driver;
    }

    @Test
    void startOpensTheFileAndKeepsTheParamsForTheNextStart() throws Exception {
        File file = Driver.xlsx(home, "sales.xlsx", SALES);
        try (Driver driver = Driver.start(home, "File=" + file, "HideToolBar=true")) {
            waitFor(() -> driver.table().getRowCount() == 1);
            assertEquals(List.of("Data"), driver.shown(0));
            assertEquals("Treecell - sales.xlsx", onEdt(driver.frame::getTitle));
        }
        try (Driver driver = Driver.start(home)) {
            waitFor(() -> driver.table().getRowCount() == 1);
            assertEquals(List.of("Data"), driver.shown(0));
            assertFalse(onEdt(() -> driver.app.getToolBar().isVisible()));
        }
    }

    @Test
    void openShowsTheOptionsThenTheRowsGroupedByTheFirstColumn() throws Exception {
        File file = Driver.xls(home, "sales.xls", SALES);
        try (Driver driver = Driver.start(home)) {
            driver.menu("OpenSheet");
            choose(file);
            assertTrue(dialog().getTitle().contains("sales.xls"));
            ok();
            waitFor(() -> driver.table().getRowCount() == 1);
            driver.menu("ExpandNode");
            waitFor(() -> driver.table().getRowCount() == 2);
            assertEquals(List.of("North", "South"), driver.shown(1));
        }
    }
}
