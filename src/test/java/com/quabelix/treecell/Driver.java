/*
 * Starts the application in the test's own JVM and drives its Swing interface, so tests can open
 * files, click menu entries and dialog buttons, and read back what the table draws. Every read or
 * change of a component goes through onEdt. waitFor polls such a read until the interface catches
 * up. Clicks that may open a modal dialog are queued with invokeLater so they do not block the
 * test thread. A static handler gathers severe log messages and uncaught exceptions from class
 * load on; start clears them and close fails the test if any were gathered. Helpers also write the
 * rows of values tests pass as xlsx, xls or CSV input files.
 */
package com.quabelix.treecell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.quabelix.actions.DefaultAction;
import com.quabelix.treecell.panels.SheetPanel;
import com.quabelix.ui.components.table.AdvancedTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/** Runs Treecell from its main method and works it as a user does: menu entries, dialogs, file choosers. */
final class Driver implements AutoCloseable {

    /**
     * A header and five sales lines. Fully expanded, the tests expect them in the order Bergen 12,
     * Oslo 5 and 20, Rome 30 and 8: groups sorted alphabetically at each level.
     */
    static final Object[][] SALES = {
        {"Region", "City", "Product", "Sales"},
        {"North", "Oslo", "Apples", 5},
        {"North", "Oslo", "Pears", 20},
        {"North", "Bergen", "Apples", 12},
        {"South", "Rome", "Apples", 30},
        {"South", "Rome", "Pears", 8}};

    /**
     * The handlers below add to this list, start empties it and close requires it to be empty.
     */
    private static final List<String> ERRORS = new ArrayList<>();

    static {
        // Keeps only SEVERE records from the application's logger tree, as their message text, so
        // lower levels never fail a test.
        Logger.getLogger("com.quabelix").addHandler(new Handler() {
            @Override
            public void publish(LogRecord log) {
                if (log.getLevel() == Level.SEVERE) {
                    ERRORS.add(log.getMessage());
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // Also records exceptions that escape a thread with no handler of its own, so a failure
        // inside a queued click still fails the test at close.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> ERRORS.add(String.valueOf(error)));
    }

    final JFrame frame;
    final Treecell app;

    /**
     * Reaches the application object through the action of the first entry of the first menu,
     * which must be a DefaultAction.
     */
    private Driver(JFrame frame) {
        this.frame = frame;
        JMenuItem open = frame.getJMenuBar().getMenu(0).getItem(0);
        app = (Treecell) ((DefaultAction) open.getAction()).getModel().getApp();
    }

    /** Starts Treecell with the params, keeping its settings in the home folder. */
    static Driver start(Path home, String... parameters) throws Exception {
        // Emptied here so errors left from an earlier run in the same JVM do not count against
        // this one.
        ERRORS.clear();
        // Pointing user.home at the test folder keeps each test's settings apart and lets a second
        // start in the same folder see what the first saved.
        System.setProperty("user.home", home.toString());
        // Frame.getFrames can still list windows of earlier starts, so the frames present now are
        // excluded when looking for the new main window.
        List<Frame> before = Arrays.asList(Frame.getFrames());
        Treecell.main(parameters);
        // The window can appear after main returns, so this polls for the first showing JFrame
        // that was not in the earlier list.
        Frame frame = waitFor(() -> Arrays.stream(Frame.getFrames())
                .filter(f -> f instanceof JFrame && f.isShowing() && !before.contains(f)).findFirst().orElse(null));
        return new Driver((JFrame) frame);
    }

    @Override
    public void close() throws Exception {
        // Disposing every window, dialogs included, ends the run before the error list is checked.
        onEdt(() -> {
            Arrays.stream(Window.getWindows()).forEach(Window::dispose);
            return null;
        });
        assertEquals(List.of(), ERRORS, "errors in the log");
    }

    /**
     * Runs the work on the event thread, waits for it and returns its result. Any Exception it
     * throws, checked or not, is rethrown on the caller's thread unwrapped. invokeAndWait does not
     * allow a call from the event thread itself.
     */
    static <T> T onEdt(Callable<T> work) throws Exception {
        // One-element arrays carry the result and the exception out of the lambda, since captured
        // locals must be effectively final.
        Object[] result = new Object[1];
        Exception[] error = new Exception[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                result[0] = work.call();
            } catch (Exception ex) {
                error[0] = ex;
            }
        });
        if (error[0] != null) {
            throw error[0];
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /** Polls on the event thread until the value is there (not null and not false). */
    static <T> T waitFor(Callable<T> value) throws Exception {
        // 300 tries 50 ms apart give the 15 seconds named in the failure, plus the time each check
        // takes on the event thread.
        for (int tries = 0; tries < 300; tries++) {
            T found = onEdt(value);
            // Treating Boolean.FALSE as "not yet" lets a plain condition such as getRowCount() ==
            // 1 serve as the value; a condition that holds is returned as Boolean.TRUE.
            if (found != null && !Boolean.FALSE.equals(found)) {
                return found;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("not reached in 15 seconds");
    }

    SheetPanel panel() {
        return app.getTreePanel();
    }

    @SuppressWarnings("unchecked")
    AdvancedTable<Row> table() {
        // Takes the first AdvancedTable in a depth-first walk of the panel.
        return find(panel(), AdvancedTable.class, t -> true);
    }

    /** Clicks the menu entry of the action, as from the menu bar. */
    void menu(String actionName) throws Exception {
        // Searches only the direct entries of each top-level menu and matches them by the action
        // command of their action, not by the shown text.
        JMenuItem item = onEdt(() -> {
            for (int index = 0; index < frame.getJMenuBar().getMenuCount(); index++) {
                JMenu menu = frame.getJMenuBar().getMenu(index);
                for (Component entry : menu.getMenuComponents()) {
                    if (entry instanceof JMenuItem && ((JMenuItem) entry).getAction() != null
                            && actionName.equals(((JMenuItem) entry).getAction().getValue(Action.ACTION_COMMAND_KEY))) {
                        return (JMenuItem) entry;
                    }
                }
            }
            return null;
        });
        assertNotNull(item, actionName);
        // The click is queued because the action may open a modal dialog, which would block this
        // thread until the dialog closed.
        SwingUtilities.invokeLater(() -> item.doClick(0));
    }

    /** Clicks the menu entry of the action and waits until the table shows that many rows. */
    void menu(String actionName, int rows) throws Exception {
        menu(actionName);
        // The row count is read again on the event thread at each poll, so this returns only once
        // the action has reshaped the tree.
        waitFor(() -> table().getRowCount() == rows);
    }

    /** The shown dialog that has no shown dialog above it. */
    static JDialog dialog() throws Exception {
        return waitFor(Driver::topDialog);
    }

    static JDialog topDialog() {
        List<Window> shown = Arrays.stream(Window.getWindows()).filter(w -> w instanceof JDialog && w.isShowing()).toList();
        // Skips any showing dialog that owns another showing dialog, then takes the last of the
        // rest in window-list order. For example, a message pane opened over an options dialog is
        // the one returned.
        return (JDialog) shown.stream().filter(d -> shown.stream().noneMatch(o -> o.getOwner() == d)).reduce((first, last) -> last).orElse(null);
    }

    /** Clicks the button with that text or name in the container, on the event thread. */
    static void click(Container container, String text) throws Exception {
        AbstractButton button = onEdt(() -> find(container, AbstractButton.class,
                b -> text.equals(b.getText()) || text.equals(b.getName())));
        assertNotNull(button, text);
        SwingUtilities.invokeLater(() -> button.doClick(0));
        // This empty task returns only after the queued click has been handled, or after the click
        // has opened a modal dialog whose own event loop runs this task.
        onEdt(() -> null);
    }

    /** Clicks OK in the shown dialog and waits until it is gone. */
    static void ok() throws Exception {
        JDialog dialog = dialog();
        click(dialog, "OK");
        // The dialog is captured before the click, so the wait watches that dialog and not
        // whichever one is on top afterwards.
        waitFor(() -> !dialog.isShowing());
    }

    /** Picks the file in the shown file chooser and approves it. */
    static void choose(File file) throws Exception {
        // Waits until the top dialog holds a file chooser. The chooser's own window is then taken
        // to wait for it to close.
        JFileChooser chooser = waitFor(() -> topDialog() == null ? null : find(topDialog(), JFileChooser.class, c -> true));
        Window dialog = SwingUtilities.windowForComponent(chooser);
        onEdt(() -> {
            // Setting the file and approving it in one event-thread task acts like typing a name
            // and pressing the approve button.
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
        waitFor(() -> !dialog.isShowing());
    }

    /**
     * Walks depth-first in component order and tests each component before its children; returns
     * null when nothing matches. It does no thread switching of its own.
     */
    static <T> T find(Container container, Class<T> type, Predicate<T> test) {
        for (Component component : container.getComponents()) {
            if (type.isInstance(component) && test.test(type.cast(component))) {
                return type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Selects the cell of the table, as a click does. */
    void select(int row, int column) throws Exception {
        onEdt(() -> {
            // With neither toggle nor extend, any earlier selection is replaced by this single
            // cell.
            table().changeSelection(row, column, false, false);
            return null;
        });
    }

    /** The text each shown row draws in the column. */
    List<String> shown(int column) throws Exception {
        return onEdt(() -> {
            AdvancedTable<Row> table = table();
            List<String> texts = new ArrayList<>();
            for (int row = 0; row < table.getRowCount(); row++) {
                // Each cell is passed through its renderer as painting would do, so the text is
                // what a user sees, including blank group names on repeated rows. The renderer
                // must be a JLabel.
                texts.add(((JLabel) table.prepareRenderer(table.getCellRenderer(row, column), row, column)).getText());
            }
            return texts;
        });
    }

    /** The texts each shown row draws after the Sheet column, joined by "|". */
    List<String> rows() throws Exception {
        // Column 0, the sheet name, is left out. For example, fully expanded, Oslo's first line
        // reads |Oslo|Apples|5, where the blank Region cell stays as an empty field between bars.
        List<String> rows = new ArrayList<>(shown(1));
        for (int column = 2; column < onEdt(() -> table().getColumnCount()); column++) {
            List<String> texts = shown(column);
            for (int row = 0; row < rows.size(); row++) {
                rows.set(row, rows.get(row) + "|" + texts.get(row));
            }
        }
        return rows;
    }

    /**
     * xlsx and xls differ only in the workbook type, so the same rows give the same single sheet
     * in both formats.
     */
    static File xlsx(Path folder, String name, Object[][] rows) throws Exception {
        return write(new XSSFWorkbook(), folder.resolve(name).toFile(), rows);
    }

    static File xls(Path folder, String name, Object[][] rows) throws Exception {
        return write(new HSSFWorkbook(), folder.resolve(name).toFile(), rows);
    }

    /**
     * Values are joined by commas without quoting, so no value may hold a comma or newline.
     * Numbers come out as String.valueOf gives them: Integer 5 is written as 5.
     */
    static File csv(Path folder, String name, Object[][] rows) throws Exception {
        StringBuilder text = new StringBuilder();
        for (Object[] row : rows) {
            text.append(String.join(",", Arrays.stream(row).map(String::valueOf).toArray(String[]::new))).append('\n');
        }
        return Files.writeString(folder.resolve(name), text).toFile();
    }

    private static File write(Workbook workbook, File file, Object[][] rows) throws Exception {
        // The only sheet is named Data, the sheet name tests expect in column 0 for spreadsheet
        // inputs.
        Sheet sheet = workbook.createSheet("Data");
        for (int index = 0; index < rows.length; index++) {
            Row row = sheet.createRow(index);
            for (int column = 0; column < rows[index].length; column++) {
                Object value = rows[index][column];
                // Numbers become numeric cells holding a double, so 5 is stored as 5.0; anything
                // else, null included, is stored as its String.valueOf text.
                if (value instanceof Number) {
                    row.createCell(column).setCellValue(((Number) value).doubleValue());
                } else {
                    row.createCell(column).setCellValue(String.valueOf(value));
                }
            }
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            workbook.write(out);
        }
        workbook.close();
        return file;
    }
}
