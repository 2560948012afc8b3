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

import com.quabelix.ui.components.AdvancedTextField;

import java.awt.Container;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTextField;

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

    @Test
    void openSqlMakesTheQueryRowsTheSheet() throws Exception {
        String database = home.resolve("shop").toString();
        try (Connection connection = DriverManager.getConnection("jdbc:h2:" + database, "sa", "");
                Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE SALES (REGION VARCHAR(20), SALES INT)");
            statement.execute("INSERT INTO SALES VALUES ('North', 5), ('South', 30), ('North', 12)");
        }
        try (Driver driver = Driver.start(home)) {
            driver.menu("OpenSQLSheet");
            JDialog dialog = dialog();
            onEdt(() -> {
                Driver.find(dialog, JComboBox.class, box -> true).setSelectedItem("H2");
                Container fields = Driver.find(dialog, AdvancedTextField.class, field -> true).getParent();
                ((JTextField) fields.getComponent(3)).setText("");
                ((JTextField) fields.getComponent(5)).setText(database);
                ((JTextField) fields.getComponent(7)).setText("sa");
                ((JTextField) fields.getComponent(11)).setText("SELECT * FROM SALES");
                return null;
            });
            ok();
            waitFor(() -> driver.table().getRowCount() == 1);
            assertEquals(List.of("SALES"), driver.shown(0));
            driver.menu("ExpandNode");
            waitFor(() -> driver.table().getRowCount() == 2);
            assertEquals(List.of("North", "South"), driver.shown(1));
        }
    }

    @Test
    void saveAsWritesAnXlsxThatOpensAgain() throws Exception {
        File saved = home.resolve("copy.xlsx").toFile();
        try (Driver driver = startWith(Driver.csv(home, "sales.csv", SALES))) {
            driver.menu("SaveAsSheet");
            choose(saved);
            waitFor(() -> driver.app.getModel().getParam("File").equals(saved.getAbsolutePath()));
            driver.menu("CloseSheet");
            waitFor(() -> driver.table().getRowCount() == 0);
            driver.menu("OpenSheet");
            choose(saved);
            ok();
            waitFor(() -> driver.table().getRowCount() == 1);
            assertEquals(List.of("sales"), driver.shown(0));
            driver.menu("ExpandNode");
            waitFor(() -> driver.table().getRowCount() == 2);
            assertEquals(List.of("North", "South"), driver.shown(1));
        }
    }

    @Test
    void pasteMakesTheClipboardTextASheet() throws Exception {
        try (Driver driver = Driver.start(home)) {
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("Town\tSales\nOslo\t5\nRome\t30\n"), null);
            driver.menu("PasteSheet");
            ok();
            waitFor(() -> driver.table().getRowCount() == 1);
            assertEquals(List.of("clipboard"), driver.shown(0));
            driver.menu("ExpandNode");
            waitFor(() -> driver.table().getRowCount() == 2);
            assertEquals(List.of("Oslo", "Rome"), driver.shown(1));
        }
    }

    @Test
    void closeTakesTheRowsOut() throws Exception {
        try (Driver driver = startWith(Driver.xlsx(home, "sales.xlsx", SALES))) {
            driver.menu("CloseSheet");
            waitFor(() -> driver.table().getRowCount() == 0);
            assertEquals("Treecell", onEdt(driver.frame::getTitle));
            assertEquals("", driver.app.getModel().getParam("File"));
        }
    }
}
