/*
 * Runs each user-facing job end to end. Every test starts the application through Driver in a
 * fresh temporary home folder, triggers actions by their command names, answers dialogs and file
 * choosers, and checks what the table draws, the window title and the parameters the model keeps.
 * A method that starts the application twice reuses the same home, so the second start sees the
 * parameters saved by the first. Each Driver is closed by try-with-resources, which disposes every
 * window and fails the test if anything severe was logged.
 */
package com.quabelix.treecell;

import static com.quabelix.treecell.Driver.SALES;
import static com.quabelix.treecell.Driver.choose;
import static com.quabelix.treecell.Driver.dialog;
import static com.quabelix.treecell.Driver.ok;
import static com.quabelix.treecell.Driver.onEdt;
import static com.quabelix.treecell.Driver.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quabelix.model.NumberStats;
import com.quabelix.treecell.table.StatsTable;
import com.quabelix.ui.components.AdvancedList;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.ui.components.graph.ChartType;
import com.quabelix.ui.components.graph.Graph;
import com.quabelix.ui.components.table.AdvancedTable;

import java.awt.Color;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseEvent;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.JTextField;

import org.apache.poi.ss.usermodel.Row;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the program, from its start as a user runs it. */
class JobsTest {

    @TempDir
    Path home;

    /** Starts with the file and waits until its sheet is shown. */
    private Driver startWith(File file) throws Exception {
        Driver driver = Driver.start(home, "File=" + file);
        // One row means the sheet node is shown and loading has finished.
        waitFor(() -> driver.table().getRowCount() == 1);
        return driver;
    }

    @Test
    void startOpensTheFileAndKeepsTheParamsForTheNextStart() throws Exception {
        File file = Driver.xlsx(home, "sales.xlsx", SALES);
        // Params are given as Key=value. The second start below passes none and still finds the
        // file and the hidden toolbar.
        try (Driver driver = Driver.start(home, "File=" + file, "HideToolBar=true", "SortColumns=Region,City")) {
            waitFor(() -> driver.table().getRowCount() == 1);
            assertEquals(List.of("Data"), driver.shown(0));
            assertEquals("Treecell - sales.xlsx", onEdt(driver.frame::getTitle));
        }
        // With no params, the sheet and the hidden toolbar come from what the first start saved in
        // this home.
        try (Driver driver = Driver.start(home)) {
            waitFor(() -> driver.table().getRowCount() == 1);
            assertEquals(List.of("Data"), driver.shown(0));
            assertFalse(onEdt(() -> driver.app.getToolBar().isVisible()));
        }
        File other = Driver.xlsx(home, "other.xlsx", new Object[][] {{"Country", "Amount"}, {"Peru", 4}, {"Chad", 1}});
        try (Driver driver = startWith(other)) {
            driver.menu("ExpandNode", 2);
            // Grouped by Country, the first column, with Chad before Peru even though Peru comes
            // first in the file.
            assertEquals(List.of("Chad", "Peru"), driver.rows());
        }
        File headerOnly = Driver.xlsx(home, "header.xlsx", new Object[][] {{"Country", "Amount"}});
        try (Driver driver = Driver.start(home, "File=" + headerOnly)) {
            // A file with only a header yields no rows at all, so readiness is judged by the
            // title. ChangeColumns must still open and close without a severe log.
            waitFor(() -> driver.frame.getTitle().equals("Treecell - header.xlsx"));
            assertEquals(0, onEdt(() -> driver.table().getRowCount()));
            driver.menu("ChangeColumns");
            ok();
        }
    }

    @Test
    void openShowsTheOptionsThenTheRowsGroupedByTheFirstColumn() throws Exception {
        File file = Driver.xls(home, "sales.xls", SALES);
        try (Driver driver = Driver.start(home)) {
            driver.menu("OpenSheet");
            choose(file);
            // The options dialog that follows the chooser names the chosen file in its title.
            assertTrue(dialog().getTitle().contains("sales.xls"));
            ok();
            waitFor(() -> driver.table().getRowCount() == 1);
            assertEquals("Treecell - sales.xls", onEdt(driver.frame::getTitle));
            driver.menu("ExpandNode", 2);
            assertEquals(List.of("North", "South"), driver.shown(1));
            // The first group's cell is expected to draw an icon beside its name.
            assertNotNull(onEdt(() -> ((JLabel) driver.table().prepareRenderer(driver.table().getCellRenderer(0, 1), 0, 1)).getIcon()));
        }
    }

    @Test
    void theOpenOptionsAreAppliedAndComeBackAtTheNextStart() throws Exception {
        // A title line above the header moves the header to the second row of the file.
        Object[][] report = new Object[SALES.length + 1][];
        report[0] = new Object[] {"Sales report"};
        System.arraycopy(SALES, 0, report, 1, SALES.length);
        File file = Driver.xlsx(home, "report.xlsx", report);
        try (Driver driver = Driver.start(home)) {
            driver.menu("OpenSheet");
            choose(file);
            JDialog dialog = dialog();
            AdvancedList<?> columns = onEdt(() -> {
                // The spinner is set to 2, and list entry 2, Product, is selected for the - and +
                // buttons that follow.
                Driver.find(dialog, JSpinner.class, spinner -> true).setValue(2);
                AdvancedList<?> list = Driver.find(dialog, AdvancedList.class, found -> true);
                list.setSelectedIndex(2);
                return list;
            });
            Driver.click(dialog, "-");
            Driver.click(dialog, "+");
            // The + button shows a message pane, which must be answered before the options dialog
            // can take OK.
            waitFor(() -> Driver.find(Driver.topDialog(), JOptionPane.class, found -> true));
            ok();
            // Product has moved to the end, behind Sales.
            assertEquals(List.of("Region", "City", "Sales", "Product"), onEdt(columns::getValues));
            ok();
            waitFor(() -> driver.table().getRowCount() == 1);
        }
        try (Driver driver = startWith(file)) {
            driver.menu("ExpandSelected", 5);
            // Opened again by its File param, the file keeps the saved options, so Sales comes
            // before Product in each row.
            assertEquals("North|Bergen|12|Apples", driver.rows().get(0));
        }
    }

    /** Fills the Open SQL dialog and shows the first level of the query's rows. */
    private List<String> openSql(String database, String... hostUserPassword) throws Exception {
        try (Driver driver = Driver.start(home)) {
            driver.menu("OpenSQLSheet");
            JDialog dialog = dialog();
            onEdt(() -> {
                Driver.find(dialog, JComboBox.class, box -> true).setSelectedItem(database);
                // The text fields share one parent. Child positions 3, 5, 7 and 9 take the four
                // given values in turn (host, database, user, password at the call sites), and
                // position 11 takes the query.
                Container fields = Driver.find(dialog, AdvancedTextField.class, field -> true).getParent();
                for (int index = 0; index < 4; index++) {
                    ((JTextField) fields.getComponent(3 + 2 * index)).setText(hostUserPassword[index]);
                }
                ((JTextField) fields.getComponent(11)).setText("SELECT * FROM sales");
                return null;
            });
            ok();
            waitFor(() -> driver.table().getRowCount() == 1);
            driver.menu("ExpandNode", 2);
            // Returns the sheet name and the first two group names.
            return List.of(driver.shown(0).get(0), driver.shown(1).get(0), driver.shown(1).get(1));
        }
    }

    @Test
    void openSqlMakesTheQueryRowsTheSheet() throws Exception {
        String database = home.resolve("shop").toString();
        // Creates a fresh H2 database file inside the home folder; its host field is left empty.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:" + database, "sa", "");
                Statement statement = connection.createStatement()) {
            statement.execute("CREATE TABLE SALES (REGION VARCHAR(20), SALES INT)");
            statement.execute("INSERT INTO SALES VALUES ('North', 5), ('South', 30), ('North', 12)");
        }
        // The sheet takes the table's name in the case the database stores it, upper case for an
        // unquoted H2 identifier. North appears once although two rows hold it.
        assertEquals(List.of("SALES", "North", "South"), openSql("H2", "", database, "sa", ""));
    }

    /** Against the server that .ci/run starts, named host:port/database by TREECELL_POSTGRES. */
    @Test
    void openSqlReadsAPostgreSqlServer() throws Exception {
        String server = System.getenv("TREECELL_POSTGRES");
        // The test is skipped, not failed, when no server is named.
        Assumptions.assumeTrue(server != null, "no PostgreSQL server named");
        try (Connection connection = DriverManager.getConnection("jdbc:postgresql://" + server, "postgres", System.getenv("PGPASSWORD"));
                Statement statement = connection.createStatement()) {
            // Dropping the table first lets reruns against the same server start from the same
            // rows.
            statement.execute("DROP TABLE IF EXISTS sales");
            statement.execute("CREATE TABLE sales (region VARCHAR(20), sales INT)");
            statement.execute("INSERT INTO sales VALUES ('North', 5), ('South', 30)");
        }
        // The host:port/database value is split at its first slash into the host field and the
        // database field. Here the sheet name comes out in lower case.
        assertEquals(List.of("sales", "North", "South"), openSql("PostgreSQL", server.substring(0, server.indexOf('/')),
                server.substring(server.indexOf('/') + 1), "postgres", System.getenv("PGPASSWORD")));
    }

    @Test
    void saveAsWritesAnXlsxThatOpensAgain() throws Exception {
        File saved = home.resolve("copy.xlsx").toFile();
        try (Driver driver = startWith(Driver.csv(home, "sales.csv", SALES))) {
            driver.menu("SaveAsSheet");
            choose(saved);
            // Saving is complete once the File param points at the new file.
            waitFor(() -> driver.app.getModel().getParam("File").equals(saved.getAbsolutePath()));
            // CloseSheet empties the table before the copy is opened through the chooser and the
            // options dialog.
            driver.menu("CloseSheet", 0);
            driver.menu("OpenSheet");
            choose(saved);
            ok();
            waitFor(() -> driver.table().getRowCount() == 1);
            // The sheet in the saved workbook is named after the CSV file.
            assertEquals(List.of("sales"), driver.shown(0));
            driver.menu("ExpandNode", 2);
            assertEquals(List.of("North", "South"), driver.shown(1));
        }
    }

    @Test
    void pasteMakesTheClipboardTextASheet() throws Exception {
        try (Driver driver = Driver.start(home)) {
            // Tab-separated lines with a header row. The test needs a system clipboard to run.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("Town\tSales\nOslo\t5\nRome\t30\n"), null);
            driver.menu("PasteSheet");
            ok();
            waitFor(() -> driver.table().getRowCount() == 1);
            assertEquals(List.of("clipboard"), driver.shown(0));
            driver.menu("ExpandNode", 2);
            assertEquals(List.of("Oslo", "Rome"), driver.shown(1));
        }
    }

    @Test
    void closeTakesTheRowsOut() throws Exception {
        try (Driver driver = startWith(Driver.xlsx(home, "sales.xlsx", SALES))) {
            driver.menu("CloseSheet", 0);
            assertEquals("Treecell", onEdt(driver.frame::getTitle));
            // Closing also empties the File param.
            assertEquals("", driver.app.getModel().getParam("File"));
        }
    }

    /** Starts with the sales file, and opens its first level: North and South. */
    private Driver startExpanded() throws Exception {
        Driver driver = startWith(Driver.xlsx(home, "sales.xlsx", SALES));
        driver.menu("ExpandNode", 2);
        return driver;
    }

    @Test
    void expandOpensTheNextColumnUnderTheNode() throws Exception {
        try (Driver driver = startExpanded()) {
            assertEquals(List.of("North", "South"), driver.rows());
            driver.select(0, 1);
            driver.menu("ExpandNode", 3);
            // Expanding North adds its cities under it. Each group name shows only on its first
            // row, and South, still folded, shows no city.
            assertEquals(List.of("North|Bergen", "|Oslo", "South|"), driver.rows());
            driver.select(0, 0);
            driver.menu("ExpandSelected", 5);
            // Expanding every level from the sheet node gives the five sales lines, Bergen's
            // first.
            assertEquals("North|Bergen|Apples|12", driver.rows().get(0));
        }
    }

    @Test
    void doubleClickOnTheNodeExpandsIt() throws Exception {
        try (Driver driver = startExpanded()) {
            driver.select(1, 1);
            onEdt(() -> {
                Rectangle cell = driver.table().getCellRect(1, 1, true);
                // A MOUSE_CLICKED event with click count 2, two pixels inside the South cell, acts
                // as a double click. dispatchEvent delivers it at once, without the event queue.
                driver.table().dispatchEvent(new MouseEvent(driver.table(), MouseEvent.MOUSE_CLICKED, 0, 0,
                        cell.x + 2, cell.y + 2, 2, false, MouseEvent.BUTTON1));
                return null;
            });
            assertEquals(List.of("North|", "South|Rome"), driver.rows());
        }
    }

    @Test
    void collapseFoldsTheNodeAndCollapseAllButSelectedKeepsItsRows() throws Exception {
        try (Driver driver = startExpanded()) {
            driver.select(0, 1);
            driver.menu("ExpandNode", 3);
            driver.select(0, 1);
            driver.menu("CollapseNode", 2);
            assertEquals(List.of("North", "South"), driver.rows());
            driver.select(0, 0);
            driver.menu("ExpandSelected", 5);
            driver.select(1, 2);
            // With Oslo's City cell selected, every other branch folds away, leaving North, Oslo
            // and Oslo's two products.
            driver.menu("CollapseAllButSelected", 2);
            assertEquals(List.of("North|Oslo|Apples|5", "||Pears|20"), driver.rows());
        }
    }

    @Test
    void changeColumnsRegroupsTheTreeInTheNewOrder() throws Exception {
        try (Driver driver = startWith(Driver.xlsx(home, "sales.xlsx", SALES))) {
            driver.menu("ChangeColumns");
            JDialog dialog = dialog();
            onEdt(() -> {
                Driver.find(dialog, AdvancedList.class, list -> true).setSelectedIndex(1);
                return null;
            });
            // The up arrow moves City, list entry 1, above Region; the new order is stored in the
            // SortColumns param.
            Driver.click(dialog, "\u2191");
            ok();
            assertEquals("City,Region,Product,Sales", driver.app.getModel().getParam("SortColumns"));
            driver.select(0, 0);
            driver.menu("ExpandNode", 3);
            // With City as the first level, the sheet node opens to the three cities.
            assertEquals(List.of("Bergen", "Oslo", "Rome"), driver.rows());
        }
    }

    @Test
    void numberStatsShowTheNumbersOfTheMatchingRows() throws Exception {
        try (Driver driver = startExpanded()) {
            driver.select(0, 1);
            driver.menu("ShowNumbersStats");
            JDialog dialog = dialog();
            // The dialog title names the path from the sheet to the selected node.
            assertTrue(dialog.getTitle().endsWith("(Data > North)"), dialog.getTitle());
            NumberStats sales = onEdt(() -> Driver.find(dialog, StatsTable.class, table -> true).getElementAt(0));
            assertEquals("Sales", sales.getName());
            // North's sales are 5, 20 and 12: count 3, total 37, median 12, min 5, max 20.
            assertEquals(List.of(3, 37.0, 12.0, 5.0, 20.0),
                    List.of(sales.getCount(), sales.getTotal(), sales.getMedian(), sales.getMin(), sales.getMax()));
        }
    }

    @Test
    void subColumnStatsDrillDownIntoTheChosenColumn() throws Exception {
        try (Driver driver = startExpanded()) {
            driver.select(0, 1);
            driver.menu("SubColumnStats");
            JDialog dialog = dialog();
            // Waits for two rows, since the table may fill in after the dialog appears.
            StatsTable table = waitFor(() -> Driver.find(dialog, StatsTable.class, found -> found.getRowCount() == 2));
            // North's cities are Oslo (5 + 20 = 25) and Bergen (12), out of 37. That gives 25/37 ≈
            // 68 and 12/37 ≈ 32 percent, with Oslo listed first.
            assertEquals(List.of("Oslo 25.0 68", "Bergen 12.0 32"), onEdt(() -> statsRows(table)));
            onEdt(() -> {
                // Model column 7 holds the percentage, and a first toggle sorts it ascending.
                table.getRowSorter().toggleSortOrder(7);
                return null;
            });
            assertEquals(List.of("Bergen 12.0 32", "Oslo 25.0 68"), onEdt(() -> statsRows(table)), "sorted by percentage");
            onEdt(() -> {
                // Selects view row 1, Oslo after the sort, and double-clicks it to drill into
                // Oslo's products: Apples 5 and Pears 20 out of 25, that is 20 and 80 percent.
                table.changeSelection(1, 0, false, false);
                table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 2, false, MouseEvent.BUTTON1));
                return null;
            });
            assertEquals(List.of("Apples 5.0 20", "Pears 20.0 80"), onEdt(() -> statsRows(table)));
        }
        // Fractional values and a third North city check totals and percentages that are not whole
        // numbers.
        Object[][] units = {{"Region", "City", "Sales", "Units"}, {"North", "Oslo", 5, 0.5}, {"North", "Bergen", 12, 0.2},
            {"North", "Molde", 3, 0.9}, {"South", "Rome", 30, 1}};
        try (Driver driver = startWith(Driver.xlsx(home, "units.xlsx", units))) {
            driver.menu("ExpandNode", 2);
            driver.select(0, 1);
            onEdt(() -> {
                // Setting the param before the dialog opens makes Units the column it starts with.
                driver.app.getModel().setParam("StatsColumnName", "Units");
                return null;
            });
            driver.menu("SubColumnStats");
            JDialog dialog = dialog();
            StatsTable table = waitFor(() -> Driver.find(dialog, StatsTable.class, found -> found.getRowCount() == 3));
            assertEquals("Units", onEdt(() -> Driver.find(dialog, JComboBox.class, box -> true).getSelectedItem()), "the remembered column");
            onEdt(() -> {
                table.getRowSorter().toggleSortOrder(1);
                return null;
            });
            // North's Units add to 1.6. Bergen is 0.2/1.6 = 12.5, shown as 13; Oslo 0.5/1.6 =
            // 31.25, shown as 31; Molde 0.9/1.6 = 56.25, shown as 56.
            assertEquals(List.of("Bergen 0.2 13", "Oslo 0.5 31", "Molde 0.9 56"), onEdt(() -> statsRows(table)), "sorted by total");
            onEdt(() -> {
                // Moving Total from view column 1 to view column 2 must carry its values along.
                // Afterwards Count (1 for Bergen) sits before Total (0.2).
                table.getColumnModel().moveColumn(1, 2);
                return null;
            });
            assertEquals(List.of("Count", "1", "Total", "0.2"), onEdt(() -> List.of(table.getColumnName(1), statsText(table, 1),
                    table.getColumnName(2), statsText(table, 2))), "a moved column keeps its numbers");
        }
    }

    private static String statsText(StatsTable table, int column) {
        // Renders view row 0 in the given view column, so the text follows any column move.
        return ((JLabel) table.prepareRenderer(table.getCellRenderer(0, column), 0, column)).getText();
    }

    private static List<String> statsRows(StatsTable table) {
        List<String> rows = new ArrayList<>();
        for (int row = 0; row < table.getRowCount(); row++) {
            NumberStats stats = table.getElementAt(row);
            // One line per row in view order: name, total and rounded percentage.
            rows.add(stats.getName() + " " + stats.getTotal() + " " + stats.getPercentage());
        }
        return rows;
    }

    @Test
    void graphChangesItsTypeNavigatesUpAndSavesAScreenshot() throws Exception {
        File image = home.resolve("chart.png").toFile();
        try (Driver driver = startExpanded()) {
            driver.select(0, 1);
            driver.menu("Show2LevelGraph");
            JDialog dialog = dialog();
            Graph graph = onEdt(() -> Driver.find(dialog, Graph.class, found -> true));
            assertEquals("North", onEdt(() -> graph.getShownNode().getName()));
            // The chart-type button shows the current type's resource text followed by a
            // down-pointing triangle; clicking it opens a popup.
            Driver.click(dialog, driver.app.getModel().getRscString("ChartType.VERTICAL_BAR.text") + " \u25BE");
            // The popup may sit in its own window, so every window is searched for a showing entry
            // with the DISC text.
            JMenuItem item = waitFor(() -> Arrays.stream(Window.getWindows()).map(window -> Driver.find(window, JMenuItem.class,
                    entry -> entry.isShowing() && entry.getText().equals(driver.app.getModel().getRscString("ChartType.DISC.text")))).filter(found -> found != null).findFirst().orElse(null));
            onEdt(() -> {
                item.doClick(0);
                return null;
            });
            assertEquals(ChartType.DISC, onEdt(graph::getChartType));
            // The chosen type is also kept in the StatsGraphType param.
            assertEquals("DISC", driver.app.getModel().getParam("StatsGraphType"));
            Driver.click(dialog, driver.app.getModel().getRscString("NavigateGraphUp.text"));
            // Navigating up moves from North to the sheet node.
            assertEquals("Data", onEdt(() -> graph.getShownNode().getName()));
            Driver.click(dialog, driver.app.getModel().getRscString("GraphScreenshot.text"));
            choose(image);
            // The saved PNG is as wide as the graph component.
            assertEquals(graph.getWidth(), ImageIO.read(image).getWidth());
        }
        try (Driver driver = startWith(Driver.xlsx(home, "towns.xlsx", new Object[][] {{"Region", "City"}, {"North", "Oslo"}}))) {
            driver.menu("ShowGraph");
            JDialog dialog = dialog();
            // A sheet with only text columns must still produce a graph.
            assertNotNull(onEdt(() -> Driver.find(dialog, Graph.class, found -> true)), "a graph without a number column");
        }
    }

    /** Opens every level of the sales file: one row a sales line, Sales in column 4. */
    private Driver startFullyExpanded() throws Exception {
        Driver driver = startExpanded();
        driver.select(0, 0);
        driver.menu("ExpandSelected", 5);
        return driver;
    }

    @Test
    void colorNumbersAsksTheOptionsThenColoursTheNumbers() throws Exception {
        try (Driver driver = startFullyExpanded()) {
            // Row 3 holds the largest sale, Rome's Apples at 30.
            assertEquals("South|Rome|Apples|30", driver.rows().get(3));
            driver.menu("ColorNumbers");
            dialog();
            ok();
            assertEquals("true", driver.app.getModel().getParam("ColorNumbers"));
            // Its Sales cell, column 4, is expected in exactly this colour.
            assertEquals(new Color(0, 102, 0), onEdt(() -> {
                AdvancedTable<Row> table = driver.table();
                return table.prepareRenderer(table.getCellRenderer(3, 4), 3, 4).getBackground();
            }));
        }
        // ColorNumbers stays on for the next start.
        try (Driver driver = startWith(Driver.xlsx(home, "even.xlsx", new Object[][] {{"Region", "Sales"}, {"North", 5}, {"South", 5}}))) {
            driver.menu("ExpandNode", 2);
            driver.select(0, 0);
            driver.menu("ExpandSelected", 2);
            assertEquals(List.of("North|5", "South|5"), driver.rows());
            AdvancedTable<Row> table = driver.table();
            // With both values 5, the cells keep the table's own background.
            assertEquals(onEdt(table::getBackground), onEdt(() -> table.prepareRenderer(table.getCellRenderer(0, 2), 0, 2).getBackground()),
                    "equal numbers keep the background");
        }
    }

    @Test
    void settingsSwitchesChangeTheTable() throws Exception {
        try (Driver driver = startWith(Driver.xlsx(home, "sales.xlsx", SALES))) {
            driver.menu("Settings");
            // These switches are found by their component name.
            Driver.click(dialog(), "ShowHorizontalLines");
            ok();
            // The second time, Settings is opened by a button in the content pane instead of the
            // menu.
            Driver.click(driver.frame.getContentPane(), "Settings");
            Driver.click(dialog(), "ShowHeader");
            ok();
            assertFalse(onEdt(() -> driver.table().getShowHorizontalLines()));
            // A hidden header leaves the scroll pane with no column header view.
            assertEquals(null, onEdt(() -> ((JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class,
                    driver.table())).getColumnHeader().getView()));
        }
    }

    @Test
    void viewTogglesHideTheBarsFitTheWindowAndKeepItOnTop() throws Exception {
        try (Driver driver = startExpanded()) {
            for (String toggle : new String[] {"HideMenu", "HideToolBar", "Window.AlwaysOnTop", "WindowFitView"}) {
                // Each click is queued in order on the event thread; the wait below checks their
                // combined effect.
                driver.menu(toggle);
            }
            waitFor(() -> !driver.frame.getJMenuBar().isVisible() && !driver.app.getToolBar().isVisible()
                    && driver.frame.isAlwaysOnTop());
            // WindowFitView sizes the frame to its preferred size.
            assertEquals(onEdt(() -> driver.frame.getPreferredSize()), onEdt(driver.frame::getSize));
            // The hidden menu bar still holds its entries, so HideMenu can be found through it
            // again to show the bar.
            driver.menu("HideMenu");
            waitFor(() -> driver.frame.getJMenuBar().isVisible());
        }
    }

    @Test
    void filterFieldKeepsTheRowsAboveTheValue() throws Exception {
        try (Driver driver = startFullyExpanded()) {
            onEdt(() -> {
                Driver.find(driver.app.getToolBar(), AdvancedTextField.class, field -> true).setText("Sales > 10");
                // postActionEvent fires the field's action listeners, as pressing Enter would.
                Driver.find(driver.app.getToolBar(), AdvancedTextField.class, field -> true).postActionEvent();
                return null;
            });
            // The rows kept hold 12, 20 and 30. A group name shows on the first row left in its
            // group, so Oslo's line has an empty Region.
            assertEquals(List.of("North|Bergen|Apples|12", "|Oslo|Pears|20", "South|Rome|Apples|30"), driver.rows());
        }
    }

    @Test
    void droppingAFileOnTheWindowOpensIt() throws Exception {
        File file = Driver.csv(home, "dropped.csv", SALES);
        try (Driver driver = Driver.start(home)) {
            Transferable files = new Transferable() {
                public DataFlavor[] getTransferDataFlavors() {
                    return new DataFlavor[] {DataFlavor.javaFileListFlavor};
                }

                public boolean isDataFlavorSupported(DataFlavor flavor) {
                    return DataFlavor.javaFileListFlavor.equals(flavor);
                }

                public Object getTransferData(DataFlavor flavor) {
                    return List.of(file);
                }
            };
            // Queued because the import opens the modal options dialog, which ok() then answers.
            SwingUtilities.invokeLater(() -> driver.frame.getTransferHandler()
                    .importData(new TransferHandler.TransferSupport(driver.frame.getRootPane(), files)));
            ok();
            waitFor(() -> driver.table().getRowCount() == 1);
            assertEquals(List.of("dropped"), driver.shown(0));
        }
    }

    @Test
    void aboutShowsTheProgramName() throws Exception {
        try (Driver driver = Driver.start(home)) {
            driver.menu("About");
            JDialog dialog = dialog();
            JOptionPane pane = onEdt(() -> Driver.find(dialog, JOptionPane.class, found -> true));
            assertEquals("Treecell", pane.getMessage());
        }
    }

    @Test
    void aMissingFileStartsEmptyAndChangeColumnsSaysItIsNotFound() throws Exception {
        File missing = home.resolve("gone.xlsx").toFile();
        try (Driver driver = Driver.start(home, "File=" + missing, "HideMenu=true")) {
            // Even with HideMenu=true, the menu bar is expected to show when the file is missing.
            assertTrue(onEdt(() -> driver.frame.getJMenuBar().isVisible()));
            assertEquals(0, onEdt(() -> driver.table().getRowCount()));
            driver.menu("ChangeColumns");
            JDialog dialog = dialog();
            assertEquals("File not found: " + missing, onEdt(() -> Driver.find(dialog, JOptionPane.class, found -> true).getMessage()));
        }
    }
}
