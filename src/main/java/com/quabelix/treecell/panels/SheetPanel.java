/*
 * Shows one spreadsheet sheet as a Swing table whose columns after the first are grouping levels.
 * A sheet reaches the panel in one of four ways: a background load of the stored "File" path at
 * startup, openFile, selectSheet or pasteClipboard. Each of them ends in refreshTable, which
 * rebuilds the table model, the sort keys and the row order stored in the TreeSheet. The column
 * and cell actions change row levels through TreeSheet. Then refreshView fires a data change,
 * syncs the visible columns with the TreeSheet level and repacks the window. The sheetModel and
 * the columns snapshot are shared state, and refreshTable fills that snapshot before updateColumns
 * re-adds columns from it.
 */
package com.quabelix.treecell.panels;

import com.quabelix.io.LogManager;
import com.quabelix.io.TransferableUtils;
import com.quabelix.model.Model;
import com.quabelix.treecell.TreeSheet;
import com.quabelix.treecell.table.ColorNumbersRenderer;
import com.quabelix.treecell.table.RowComparator;
import com.quabelix.treecell.table.TreeCellRenderer;
import com.quabelix.ui.AsyncUIUtils;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.UIUtils;
import com.quabelix.ui.WindowUtils;
import com.quabelix.ui.components.table.AdvancedTable;
import com.quabelix.ui.components.table.AdvancedTableModel;
import com.quabelix.ui.components.table.RendererFactory;
import com.quabelix.ui.components.table.TableCellDecorator;
import com.quabelix.ui.components.table.TableUtils;
import com.quabelix.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.joeffice.desktop.ui.OfficeTransferHandler;
import org.joeffice.spreadsheet.JoefficeWorkbookFactory;
import org.joeffice.spreadsheet.cell.CellUtils;

/**
 * Panel with a table for the spreadsheet
 */
public final class SheetPanel extends JPanel {
	/** A comma before a group of three digits, as in 1,000. */
	private static final Pattern THOUSANDS_SEPARATOR = Pattern.compile(",(?=\\d{3}(\\D|$))");
	/**
	 * Source of params, resource strings, the change listener, the action context and the main
	 * frame.
	 */
	private Model model;
	/**
	 * Column 0 is named "Sheet", and columns 1 onward take the level names set in
	 * createTableModel.
	 */
	private AdvancedTable<Row> table;
	/**
	 * Every table column as it was right after refreshTable set the model; updateColumns re-adds
	 * hidden columns from this list by index.
	 */
	private List<TableColumn> columns;
	/**
	 * Null until a sheet is loaded; closeSheet swaps in a TreeSheet for a null sheet.
	 */
	private TreeSheet sheetModel;

	public SheetPanel(Model model) {
		this.model = model;

		// Create components
		table = new AdvancedTable<>();
		// One cell is selected at a time, because whole-row and whole-column selection are both
		// turned off.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setCellSelectionEnabled(true);
		table.setRowSelectionAllowed(false);
		table.setColumnSelectionAllowed(false);
		// Cell renderers
		TreeCellRenderer treeCellRenderer = new TreeCellRenderer(model);
		ColorNumbersRenderer colorRenderer = new ColorNumbersRenderer(model);
		// JTable fires the bound "model" property when its model is replaced, so the colour
		// renderer's stats start over for each new sheet.
		table.addPropertyChangeListener("model", (PropertyChangeEvent evt) -> {
			colorRenderer.resetStats();
		});
		// Combines both decorators into one renderer, with the tree renderer listed first.
		TableCellRenderer renderer = RendererFactory.createTableCellRenderer(new TableCellDecorator[] {treeCellRenderer, colorRenderer});
		table.setCellRenderer(renderer);
		// The sorter starts with no model; refreshTable sets its keys and comparators after each
		// table model is installed.
		table.setRowSorter(new TableRowSorter<>());
		table.setShowHorizontalLines(model.getBoolParam("ShowHorizontalLines", true));
		table.setShowVerticalLines(model.getBoolParam("ShowVerticalLines", true));
		table.setRowMargin(0);
		// With ShowHeader false the header is dropped entirely; the ShowHeader listener builds a
		// new one if it is turned back on.
		if (!model.getBoolParam("ShowHeader", true)) {
			table.setTableHeader(null);
		}
		if (UIUtils.IS_WINDOWS) {
			// 4 / 3.0 is about 1.33 and the cast truncates, so a height of 16 becomes 17.33 and
			// then 17, one extra pixel.
			table.setRowHeight((int) (table.getRowHeight() + 4 / 3.0)); // A bit more space for Windows only
		}
		// Doubled by the shift: a zoom of 3 adds 6 pixels and a zoom of -2 removes 4.
		int zoom = model.getIntParam("ZoomFonts", 0);
		if (zoom != 0) {
			table.setRowHeight(table.getRowHeight() + (zoom << 1));
		}
		// Drops on the table go through this handler, while file drops on the main frame use the
		// handler built further down.
		table.setTransferHandler(new OfficeTransferHandler()); // enable drop for tables
		// Double-clicks are routed to handleDoubleClick, which expands or applies a level.
		EventUtils.onDoubleClick(table, event -> handleDoubleClick(event));
		// Removes the control-arrow keystrokes from the table.
		EventUtils.removeKeyStrokes(table, new String[] {"control LEFT", "control RIGHT",
				"control shift LEFT", "control shift RIGHT"});

		// Layout components
		putClientProperty("Window.DefaultFocus", table);
		// The table sits in a scroll pane in the centre of a BorderLayout.
		setLayout(new BorderLayout());
		JScrollPane pane = new JScrollPane(table);
		add(pane, BorderLayout.CENTER);
		// In transparent mode the table, the scroll pane and the panel stop painting backgrounds.
		// The renderer background gets an alpha of 1 out of 255, nearly invisible but not fully
		// clear.
		if (model.getBoolParam("Window.Transparent")) {
			table.setOpaque(false);
			pane.setOpaque(false);
			treeCellRenderer.setBackground(new Color(255, 255, 255, 1)); // Nearly transparent background
			setOpaque(false);
		}
		if (model.getBoolParam("WindowFitView")) {
			// Client property flag asking the window to size itself to the panel.
			putClientProperty("Window.Pack", Boolean.TRUE);
		}
		String filePath = model.getParam("File");

		// True when a background load was started. A blank path or a missing file leaves it false,
		// and then the menu is shown at once.
		boolean loading = false;
		if (StringUtils.isNotBlank(filePath)) {
			File file = new File(filePath);
			loading = file.exists();
			if (loading) {
				// The first lambda opens the workbook and picks the sheet, the second receives the
				// resulting Sheet, and the third receives any exception.
				AsyncUIUtils.processInBackground(() -> {
					// Open and read spreadsheet from file
					Workbook workbook = JoefficeWorkbookFactory.create(file);
					// With a null sheet name the key looks like "Preferences.data.xlsx.SheetName";
					// an empty value falls back to the first sheet.
					String sheetName = getPreference(file, null, "SheetName");
					if (sheetName.isEmpty()) {
						sheetName = workbook.getSheetAt(0).getSheetName();
					}
					// Gives null when no sheet has the stored name, which leads to the else
					// branch.
					return workbook.getSheet(sheetName);
				}, sheet -> {
					if (sheet != null) {
						// Clears TreeSheet's static state before a new TreeSheet is built for this
						// sheet.
						TreeSheet.clearAll();
						updateTitle(file.getName());
						String sheetName = sheet.getSheetName();
						// Create matrix model for the Workbook
						sheetModel = TreeSheet.forSheet(sheet);
						// Apply stored preferences
						String headerRow = getPreference(file, sheetName, "FirstRowHeader");
						if (StringUtils.isNotBlank(headerRow)) {
							sheetModel.setHeaderRow(Integer.parseInt(headerRow));
						}
						String firstColumn = getPreference(file, sheetName, "FirstColumn");
						if (StringUtils.isNotBlank(firstColumn)) {
							sheetModel.setFirstColumn(Integer.parseInt(firstColumn));
						}
						// A comma-separated list of column names; an empty list leaves the
						// TreeSheet's level names as they are.
						List<String> columnOrder = StringUtils.toList(getPreference(file, sheetName, "ColumnOrder"), ",", false);
						if (!columnOrder.isEmpty()) {
							sheetModel.setLevelNames(columnOrder);
						}
						refreshTable();
					} else {
						// No sheet was found, so the menu is shown again.
						model.setParam("HideMenu", "false");
					}
				}, ex -> {
					// A failed load is logged and the menu is made visible again.
					LogManager.logError(ex);
					model.setParam("HideMenu", "false");
				});
			}
		}
		if (!loading) {
			model.setParam("HideMenu", "false");
		}

		// Files ending in .xlsx, .xls or .csv that are dropped on the main frame are opened
		// through openFile.
		TransferHandler transferHandler = TransferableUtils.createFileTransferHandler(
				fileObj -> openFile((File) fileObj), false, new String[] {".xlsx", ".xls", ".csv"});
		model.getApp().getMainFrame().setTransferHandler(transferHandler);

		// Listen to properties
		PropertyChangeSupport changeListener = model.getChangeListener();
		// Each listener re-reads its param from the model instead of using the event value.
		changeListener.addPropertyChangeListener("ShowHorizontalLines", (PropertyChangeEvent evt) -> {
			table.setShowHorizontalLines(model.getBoolParam("ShowHorizontalLines", true));
		});
		changeListener.addPropertyChangeListener("ShowVerticalLines", (PropertyChangeEvent evt) -> {
			table.setShowVerticalLines(model.getBoolParam("ShowVerticalLines", true));
		});
		changeListener.addPropertyChangeListener("ShowHeader", (PropertyChangeEvent evt) -> {
			// A new header is built over the current column model; null removes the header.
			JTableHeader header = null;
			if (model.getBoolParam("ShowHeader", true)) {
				header = new JTableHeader(table.getColumnModel());
			}
			table.setTableHeader(header);
			// The scroll pane took the header only when the table was added, so it is handed the new one.
			pane.setColumnHeaderView(header);
		});
		changeListener.addPropertyChangeListener("Window.AlwaysOnTop", (PropertyChangeEvent evt) -> {
			// The frame and the action's selected state are updated together, so the menu toggle
			// matches the window.
			boolean onTop = model.getBoolParam("Window.AlwaysOnTop");
			model.getApp().getMainFrame().setAlwaysOnTop(onTop);
			model.getActionContext().getAction("Window.AlwaysOnTop").putValue(Action.SELECTED_KEY, onTop);
		});
		changeListener.addPropertyChangeListener("WindowFitView", (PropertyChangeEvent evt) -> {
			// Only a change to true repacks; turning fit-to-view off leaves the current size.
			if (Boolean.TRUE.equals(evt.getNewValue())) {
				packWindow();
			}
		});
		// Colour changes only need a repaint and column sync, not a new table model.
		changeListener.addPropertyChangeListener("ColorNumbers", (PropertyChangeEvent evt) -> {
			refreshView();
		});
	}

	/**
	 * refreshTable runs only when a different TreeSheet instance arrives, but updateColumns always
	 * runs, so reusing the same model only resyncs the visible columns.
	 */
	private void setSheet(TreeSheet newModel) {
		TreeSheet oldModel = sheetModel;
		sheetModel = newModel;
		if (newModel != oldModel) {
			refreshTable();
		}
		updateColumns(newModel);
	}

	/**
	 * Return the Sheet Model for matrix.
	 * @return the TreeSheet
	 */
	public final TreeSheet getSheet() {
		return sheetModel;
	}

	/**
	 * Open a file with options.
	 * @param file the file to open
	 * @return true if file opened
	 * @throws Exception an error opening the file
	 */
	public final boolean openFile(File file) throws Exception {
		// The workbook is read before the dialog appears. Cancelling closes it, returns false and
		// leaves the sheet and the "File" param unchanged.
		Workbook workbook = JoefficeWorkbookFactory.create(file);
		OpenOptionsPanel optionsPanel = new OpenOptionsPanel(model, workbook, file.toPath().getFileName().toString());
		boolean showDialog = WindowUtils.showDialog(model, optionsPanel);
		if (showDialog) {
			optionsPanel.saveColumnOrder();
			model.setParam("File", file.getAbsolutePath());
			updateTitle(file.getName());
			TreeSheet newModel = optionsPanel.getSheetColumns();
			setSheet(newModel);
		} else {
			workbook.close();
		}
		return showDialog;
	}

	/**
	 * Select a sheet from a dialog.
	 * @return true if sheet selected
	 * @throws Exception an error getting the selected sheet
	 */
	public final boolean selectSheet() throws Exception {
		// Sheets from the SQL dialog use row 0 as the header and column 0 as the first column, and
		// every header becomes a level name.
		SQLSheetPanel sqlPanel = new SQLSheetPanel(model);
		boolean showDialog = WindowUtils.showDialog(model, sqlPanel);
		if (showDialog) {
			Sheet sheet = sqlPanel.querySheet();
			TreeSheet newModel = TreeSheet.forSheet(sheet);
			newModel.setHeaderRow(0);
			newModel.setFirstColumn(0);
			newModel.setLevelNames(newModel.getHeaders());
			setSheet(newModel);
		}
		return showDialog;
	}

	/**
	 * The title is stored as a client property for a window that is not shown yet, and is set
	 * directly when a displayable window exists. A blank name gives just the application name.
	 */
	private void updateTitle(String openedFileName) {
		String title = model.getRscString("Application.FullName");
		if (StringUtils.isNotBlank(openedFileName)) {
			title += " - " + openedFileName;
		}
		putClientProperty("Window.Title", title);
		Window window = SwingUtilities.windowForComponent(this);
		if (window != null && window.isDisplayable()) {
			WindowUtils.setTitle(window, title);
		}
	}

	/**
	 * The key is built as "Preferences." + file name + "." + optional sheet name and "." + pref;
	 * for example, "data.xlsx", "Sheet1" and "FirstColumn" give
	 * "Preferences.data.xlsx.Sheet1.FirstColumn".
	 */
	private String getPreference(File file, String sheetName, String pref) {
		return model.getParam("Preferences." + file.getName() + "." +
				(sheetName == null ? "" : sheetName + ".") + pref);
	}

	public final boolean pasteClipboard(String textToPaste) {
		// The title changes before the dialog, so it reads "clipboard" even if the user cancels.
		updateTitle("clipboard");
		Workbook workbook = parseClipboardText(textToPaste);
		OpenOptionsPanel optionsPanel = new OpenOptionsPanel(model, workbook, "clipboard");
		boolean showDialog = WindowUtils.showDialog(model, optionsPanel);
		if (showDialog) {
			// Clearing "File" stops a later startup from reopening the file that was used before
			// the paste.
			model.setParam("File", "");
			optionsPanel.saveColumnOrder();
			TreeSheet newModel = optionsPanel.getSheetColumns();
			setSheet(newModel);
		}
		return showDialog;
	}

	/**
	 * Refresh the table and view.
	 * @return true once done
	 */
	public final boolean refreshTable() {
		// Every row passes the filter while the model is rebuilt, so sorting and the order array
		// below see all rows; matchesRow is installed at the end.
		sheetModel.reset();
		table.setFilter((row, filter) -> Boolean.TRUE);
		// The "SortColumns" param replaces the TreeSheet's level names, and these decide both the
		// table columns and the sort keys.
		List<String> sortColumns = StringUtils.toList(model.getParam("SortColumns"), ",", false);
		// None stored yet, or stored for another sheet: the sheet's own column order, else its headers.
		if (sortColumns.isEmpty() || !sheetModel.getHeaders().containsAll(sortColumns)) {
			sortColumns = sheetModel.getLevelNames().isEmpty() ? sheetModel.getHeaders() : sheetModel.getLevelNames();
		}
		sheetModel.setLevelNames(sortColumns);
		TableRowSorter<?> rowSorter = table.getTableRowSorter();
		// The old keys are cleared before the model is swapped, so they are never applied to
		// columns that no longer exist.
		rowSorter.setSortKeys(Collections.emptyList());
		AdvancedTableModel<Row> tableModel = createTableModel();
		table.setTableModel(tableModel);
		// There is one sort key per level name, and setSortable(false) stops header clicks from
		// changing the sort.
		rowSorter.setMaxSortKeys(sheetModel.getLevelNames().size());
		rowSorter.setSortsOnUpdates(true);
		// Sort by ascending and set comparators
		for (int index = 0; index < sheetModel.getLevelNames().size(); index++) {
			// Table column index is compared on the sheet column mapped to level index + 1; with
			// two level names, table columns 0 and 1 compare on getColumnIndex(1) and
			// getColumnIndex(2).
			int colIndex = sheetModel.getColumnIndex(index + 1);
			rowSorter.setComparator(index, new RowComparator(colIndex));
			rowSorter.setSortable(index, false);
		}
		List<RowSorter.SortKey> sortKeys = new ArrayList<>();
		for (int index = 0; index < sheetModel.getLevelNames().size(); index++) {
			sortKeys.add(new RowSorter.SortKey(index, SortOrder.ASCENDING));
		}
		rowSorter.setSortKeys(sortKeys);
		if (table.getTableHeader() != null) {
			table.getTableHeader().setReorderingAllowed(false);
		}
		// Find the matching order
		int[] order = new int[table.getRowCount()];
		for (int index = 0; index < order.length; index++) {
			order[index] = table.getRowSorter().convertRowIndexToModel(index);
		}
		sheetModel.setOrder(order);
		// Taken after setTableModel, so it holds "Sheet" plus one column per level name, and
		// updateColumns re-adds from it.
		columns = Collections.list(table.getColumnModel().getColumns()); // keep all table columns
		// A sheet without data rows shows no row and selects none.
		if (order.length > 0) {
			Row firstRow = table.getElementAt(0);
			// The first sorted row starts at level 0.
			TreeSheet.setRowLevel(firstRow, 0);
		}
		table.setFilter(this::matchesRow);
		// Selects the top-left cell so that actions which read the selection have a target.
		if (order.length > 0) {
			table.addRowSelectionInterval(0, 0);
			table.addColumnSelectionInterval(0, 0);
		}
		refreshView();
		return true;
	}

	/**
	 * Level names [Region, City] give the column names [Sheet, Region, City], and the elements are
	 * the TreeSheet's data rows.
	 */
	private AdvancedTableModel<Row> createTableModel() {
		AdvancedTableModel<Row> tableModel = new AdvancedTableModel<>();
		List<String> columnNames = new ArrayList<>(sheetModel.getLevelNames());
		columnNames.add(0, "Sheet");
		tableModel.setColumnNames(columnNames);
		tableModel.setElements(sheetModel.getDataRows());
		return tableModel;
	}

	private void updateColumns(TreeSheet newModel) {
		TableColumnModel tableColumns = table.getColumnModel();
		// Nothing happens when the visible column count already equals the level.
		if (tableColumns.getColumnCount() == newModel.getLevel()) {
			return;
		}
		// Removes every column except column 0, working from the last one so the remaining indexes
		// stay valid. It then re-adds columns 1 to level - 1 from the snapshot; a level of 3 shows
		// Sheet plus columns[1] and columns[2].
		for (int index = tableColumns.getColumnCount() - 1; index > 0; index--) {
			tableColumns.removeColumn(tableColumns.getColumn(index));
		}
		for (int index = 1; index < newModel.getLevel(); index++) {
			tableColumns.addColumn(columns.get(index));
		}
	}

	private void packWindow() {
		// Sizing only happens while fit-to-view is on.
		if (!model.getBoolParam("WindowFitView")) {
			return;
		}
		int width = 0;
		int height = 0;
		for (int index = 0; index < table.getColumnCount(); index++) {
			// Each column gets its preferred width plus 4. Three columns of 60 give 192 wide; 10
			// rows of 20 plus a 22-pixel header give 222 high, and the panel becomes 196 by 226.
			int colWidth = TableUtils.getColumnPreferredWidth(table, index) + 4;
			table.getColumnModel().getColumn(index).setPreferredWidth(colWidth);
			table.getColumnModel().getColumn(index).setWidth(colWidth);
			width += colWidth;
		}
		height += table.getRowCount() * table.getRowHeight();
		Dimension tableSize = new Dimension(width, height);
		table.setPreferredSize(tableSize);
		JTableHeader headers = table.getTableHeader();
		if (headers != null) {
			int headerHeight = headers.getHeight();
			// A header that has not been laid out yet reports a height of 0, so its preferred
			// height is used instead.
			if (headerHeight == 0) {
				headerHeight = headers.getPreferredSize().height;
			}
			height += headerHeight;
		}
		setPreferredSize(new Dimension(tableSize.width + 4, height + 4));
		Window window = SwingUtilities.windowForComponent(this);
		// Packing needs a displayable window; otherwise only the preferred size is set.
		if (window != null && window.isDisplayable()) {
			window.pack();
		}
	}

	/**
	 * Apply filter on the table and refresh it.
	 * @param filter the quick filter to apply
	 */
	public final void filter(String filter) {
		// The filtered row count changes the table height, so the window is repacked.
		table.filter(filter, true);
		packWindow();
	}

	/**
	 * Test if the row matches along columns and simple mathematical expression.
	 * For example =, <, >, =<, =>, <>
	 * @param row the row to apply this rule
	 * @param filter the filter to apply
	 * @return boolean if filter applies to row
	 */
	private boolean matchesRow(Row row, String filter) {
		// Only rows that TreeSheet tracks can pass the filter, and those rows must also satisfy
		// any comparison expression.
		return TreeSheet.isTracked(row) && matchesExpression(row, filter);
	}

	private boolean matchesExpression(Row row, String filter) {
		filter = filter.trim();
		// Text without an operator always passes here.
		if (!StringUtils.containsAny(filter, new String[] {"=", "<", ">"})) {
			return true;
		}
		// Incomplete expression
		if (StringUtils.endsWithAny(filter, new String[] {"=", "<", ">"})) {
			// A trailing operator, as while the user is still typing "Price >", lets every row
			// through instead of hiding them all.
			return true;
		}
		// The nested calls strip the operator characters in turn to split the filter into a column
		// name and its value text.
		String columnName = StringUtils.stringBefore(StringUtils.stringBefore(StringUtils.stringBefore(filter, "=", true), "<", true), ">", true).trim();
		String strValue = StringUtils.stringAfter(StringUtils.stringAfter(StringUtils.stringAfter(filter, "=", true), "<", true), ">", true).trim();
		// The +1 matches level names to table columns, which start at 1, so an indexOf of -1
		// becomes 0.
		int colIndex = sheetModel.getLevelNames().indexOf(columnName) + 1;
		if (colIndex == 0) { // unknown column
			return true;
		}
		Cell cell = row.getCell(sheetModel.getColumnIndex(colIndex));
		Comparable actualValue = CellUtils.getCellValue(cell);
		Comparable filterValue = toComparable(cell, strValue);
		// A value that is no number for a number cell lets the row through, as an incomplete one
		if (filterValue == null) {
			return true;
		}
		// Each operator character is tested on its own: "<=" passes when less or equal, and "<>"
		// passes when less or greater, which means not equal.
		if (filter.contains("=") && actualValue.equals(filterValue)) {
			return true;
		}
		if (filter.contains("<") && actualValue.compareTo(filterValue) < 0) {
			return true;
		}
		if (filter.contains(">") && actualValue.compareTo(filterValue) > 0) {
			return true;
		}
		// A row that fails still passes when any of its TreeSheet children, checked recursively,
		// matches.
		List<Row> children = sheetModel.getChildren(row);
		if (children != null) {
			for (Row child : children) {
				if (matchesExpression(child, filter)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Convert a String to a Comparable object so that it can then be compared
	 * to a cell value.
	 * @param cell a cell from which the object will be compared
	 * @param text the string to convert to a comparable object
	 * @return the comparable object
	 */
	private static Comparable toComparable(Cell cell, String text) {
		// Converts the text to the cell's type so that compareTo compares like with like. A
		// formula uses its cached result type. Date cells parse the text with the default locale
		// date format, and the current date is used when parsing fails.
		if (cell == null) {
			return "";
		}
		CellType cellType = cell.getCellType();
		if (cellType == CellType.FORMULA) {
			cellType = cell.getCachedFormulaResultType();
		}
		if (cellType == CellType.STRING) {
			return text;
		}
		if (cellType == CellType.NUMERIC) {
			if (DateUtil.isCellDateFormatted(cell)) {
				try {
					return DateFormat.getDateInstance().parse(text);
				} catch (ParseException ex) {
					return new Date();
				}
			}
			// Decimal comma, else thousands separators
			if (text.lastIndexOf(",") > text.length() - 3) {
				text = text.replace(',', '.');
			}
			try {
				return Double.valueOf(THOUSANDS_SEPARATOR.matcher(text).replaceAll(""));
			} catch (NumberFormatException ex) {
				return null; // not a number, as while typing
			}
		}
		if (cellType == CellType.BOOLEAN) {
			// Only "true" or "yes", in any case, count as true.
			return text.equalsIgnoreCase("true") || text.equalsIgnoreCase("yes");
		}
		// Blank or unknown type
		return "";
	}

	/**
	 * Expand the selected node by one level.
	 */
	public final boolean expandNode() {
		// Returns false when no row is selected or the selected cell is blank. When expandRow
		// gives back rows, only the view is refreshed.
		int colIndex = table.getSelectedColumn();
		Row row = getRowForColumn(colIndex);
		if (row == null) {
			return false;
		}
		List<Row> expanded = sheetModel.expandRow(row, colIndex, true);
		if (!expanded.isEmpty()) {
			refreshView();
			return true;
		}
		// Adds a level only when the last visible level is selected and more levels exist: with
		// level 3 and 4 levels, column 2 raises the level to 4.
		if (colIndex == sheetModel.getLevel() - 1 && sheetModel.getLevel() < sheetModel.getLevelCount() + 1) {
			sheetModel.setLevel(sheetModel.getLevel() + 1);
		}
		// Put same value as other cells
		for (int index = 0; index < table.getTableModel().getRowCount(); index++) {
			int indexInModel = sheetModel.getOrder(index);
			Row otherRow = table.getTableModel().getElementAt(indexInModel);
			if (sheetModel.sameKeys(row, otherRow, colIndex)) {
				TreeSheet.setRowLevel(otherRow, colIndex + 1);
			}
		}
		sheetModel.collapseMatching(row, colIndex);
		refreshView();
		return true;
	}

	/**
	 * Expand the selected node over all levels.
	 */
	public final boolean expandSelected() {
		int colIndex = table.getSelectedColumn();
		Row row = getRowForColumn(colIndex);
		if (row == null) {
			return false;
		}
		// After expanding, every level becomes visible (the number of level names + 1). Rows that
		// share keys or match an expanded name are moved to the last column and lose their
		// children.
		List<Row> expanded = sheetModel.expandRow(row, colIndex, false);
		sheetModel.setLevel(sheetModel.getLevelNames().size() + 1);
		// Put same value as other cells to the right
		for (int index = 0; index < table.getTableModel().getRowCount(); index++) {
			int indexInModel = sheetModel.getOrder(index);
			Row otherRow = table.getTableModel().getElementAt(indexInModel);
			if (sheetModel.sameKeys(row, otherRow, colIndex) || sheetModel.matchesAny(expanded, otherRow, colIndex)) {
				TreeSheet.setRowLevel(otherRow, sheetModel.getLevel() - 1);
				sheetModel.clearChildren(otherRow);
			}
		}
		refreshView();
		return true;
	}

	/**
	 * Retrieve the selected row if it has a value in the given column.
	 * @param colIndex the column for which to retrieve the row
	 * @return the row or null if none
	 */
	private Row getRowForColumn(int colIndex) {
		Row row = table.getSelectedElement();
		if (row == null) {
			return null;
		}
		// Column 0 ("Sheet") has no cell to check, so any selected row is returned.
		if (colIndex > 0) {
			Cell cell = row.getCell(sheetModel.getColumnIndex(colIndex));
			if (StringUtils.isBlank(CellUtils.getFormattedText(cell))) {
				// No value = no actual row
				return null;
			}
		}
		return row;
	}

	/**
	 * Remove all rows keeping the remaining ones visible in sub levels.
	 */
	public final boolean removeDifferentRows() {
		Row selectedRow = table.getSelectedElement();
		if (selectedRow == null) {
			return false;
		}
		int col = table.getSelectedColumn();
		// Goes through the filtered view rows and removes every row that differs from the selected
		// row in the keys up to the selected column.
		for (int index = 0; index < table.getRowCount(); index++) {
			Row row = table.getElementAt(index);
			if (row != selectedRow && !sheetModel.sameKeys(selectedRow, row, col)) {
				TreeSheet.removeRow(row);
			}
		}
		// The visible level becomes the deepest row level + 1.
		sheetModel.setLevel(sheetModel.getMaxLevel() + 1);
		refreshView();
		return true;
	}

	/**
	 * Reset the cell scheme and refresh view.
	 */
	public final boolean resetSelection() {
		table.clearSelection();
		// A sheet without data rows has no cell to select.
		if (table.getRowCount() == 0) {
			return false;
		}
		// Selects the top-left cell and applies it, returning every row to level 0.
		table.setRowSelectionInterval(0, 0);
		table.setColumnSelectionInterval(0, 0);
		return applySelectedCell();
	}

	/**
	 * Apply the selected cell. This brings back tracked cells to the cell.
	 */
	public final boolean applySelectedCell() {
		Row selectedRow = table.getSelectedElement();
		if (selectedRow == null) {
			return false;
		}
		int col = table.getSelectedColumn();
		applyCell(selectedRow, col);
		return true;
	}

	/**
	 * Removes the tracked rows that share keys with the selected row, clears its children, and
	 * sets its level to the column. The visible level is then recomputed.
	 */
	private void applyCell(Row selectedRow, int col) {
		// Delete previously tracked cells for this row
		List<Row> trackedRows = new ArrayList<>(TreeSheet.getTrackedRows(selectedRow));
		for (Row row : trackedRows) {
			if (row != selectedRow && sheetModel.sameKeys(selectedRow, row, col)) {
				TreeSheet.removeRow(row);
			}
		}
		sheetModel.clearChildren(selectedRow);
		// Apply selected cell
		TreeSheet.setRowLevel(selectedRow, col);
		sheetModel.setLevel(sheetModel.getMaxLevel() + 1);
		refreshView();
	}

	public final void handleDoubleClick(MouseEvent event) {
		Point point = event.getPoint();
		int row = table.rowAtPoint(point);
		int col = table.columnAtPoint(point);
		Row selectedRow = table.getElementAt(row);
		int rowLevel = TreeSheet.getRowLevel(selectedRow);
		// A click on the row's own level column expands to the right, and a click anywhere else
		// applies that column. Both methods read the table selection, not the clicked point.
		if (col == rowLevel) {
			expandNode();
		} else {
			applySelectedCell();
		}
	}

	/**
	 * Refresh the view if model has changed.
	 */
	private void refreshView() {
		// The selection is saved before the data change so it can be restored afterwards, but only
		// if it is still within the new row and column counts.
		int selectedRow = table.getSelectedRow();
		int selectedCol = table.getSelectedColumn();
		table.getTableModel().fireTableDataChanged();
		updateColumns(sheetModel);
		packWindow();
		table.getSelectionModel().clearSelection();
		if (selectedRow >= 0 && selectedRow < table.getRowCount()) {
			table.addRowSelectionInterval(selectedRow, selectedRow);
		}
		if (selectedCol >= 0 && selectedCol < table.getColumnCount()) {
			table.addColumnSelectionInterval(selectedCol, selectedCol);
		}
	}

	/**
	 * Get list of rows matching the selection on other columns before selected col.
	 * @return list of matching rows
	 */
	public final List<Row> getMatchingRows() {
		Row selectedRow = table.getSelectedElement();
		if (selectedRow == null) {
			return Collections.emptyList();
		}
		int col = table.getSelectedColumn();
		List<Row> matchingRows = new ArrayList<>();
		// The selected row always comes first, followed by every other element from getAllElements
		// that shares keys up to the selected column.
		matchingRows.add(selectedRow); // as first
		List<Row> allRows = table.getTableModel().getAllElements();
		for (Row row : allRows) {
			if (sheetModel.sameKeys(selectedRow, row, col) && row != selectedRow) {
				matchingRows.add(row);
			}
		}
		return matchingRows;
	}

	/**
	 * Get selected row values. Use the Sheet name as the first column value.
	 *
	 * @return the sheet name followed by the row values
	 */
	public final List<String> getSelectedRowValues() {
		// The sheet name comes first, followed by the text for columns 1 to the selected column;
		// selecting column 0 gives only the sheet name.
		List<String> selectedRowValues = new ArrayList<>();
		selectedRowValues.add(sheetModel.getSheet().getSheetName());
		for (int col = 1; col <= table.getSelectedColumn(); col++) {
			String cellValue = getCellText(table.getSelectedRow(), col);
			selectedRowValues.add(cellValue);
		}
		return selectedRowValues;
	}

	private String getCellText(int row, int col) {
		Row rowObj = table.getSelectedElement();
		// Reads the text the renderer would show. The value passed in is always the selected
		// element, while row and col are only passed as indexes.
		JLabel renderer = (JLabel) table.getCellRenderer(row, col).getTableCellRendererComponent(table, rowObj, false, false, row, col);
		String cellText = renderer == null ? "" : renderer.getText();
		// A blank result moves up one row recursively until the text is non-blank or row 0 is
		// reached.
		if (StringUtils.isBlank(cellText) && row > 0) {
			// Try upper row in case the value is spread over an empty area
			cellText = getCellText(row - 1, col);
		}
		return cellText;
	}

	/**
	 * Close a sheet and free resources.
	 */
	public final boolean closeSheet() {
		TreeSheet.clearAll();
		updateTitle(""); // close open file title
		// A TreeSheet for a null sheet replaces the current one, so the later refresh has a model
		// to work with.
		sheetModel = TreeSheet.forSheet(null);
		refreshView();
		model.setParam("File", null);
		return true;
	}

	/**
	 * Read spreadsheet data from text.
	 * @param text the data to be parsed in a spreadsheet
	 * @return the spreadsheet
	 */
	private static Workbook parseClipboardText(String text) {
		// Blank text gives null, and the paste dialog receives that null as it is.
		if (StringUtils.isBlank(text)) {
			return null;
		}
		Workbook workbook = new XSSFWorkbook();
		Sheet sheet = workbook.createSheet("clipboard");
		try (var reader = new BufferedReader(new StringReader(text))) {
			String line;
			int rowIndex = 0;
			CellStyle textStyle = workbook.createCellStyle();
			textStyle.setVerticalAlignment(VerticalAlignment.CENTER);
			CellStyle integerStyle = workbook.createCellStyle();
			integerStyle.setAlignment(HorizontalAlignment.RIGHT);
			integerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
			// Number format with group separators and up to 2 decimals
			integerStyle.setDataFormat(
					workbook.createDataFormat().getFormat("#,##0.##"));

			// Tab-separated values
			while ((line = reader.readLine()) != null) {
				// Each line becomes a row split on tabs. String.split drops trailing empty fields,
				// so "a\tb\t\t" gives two cells.
				String[] values = line.split("\t"); // Split by tab
				Row row = sheet.createRow(rowIndex++);
				for (int colIndex = 0; colIndex < values.length; colIndex++) {
					Cell cell = row.createCell(colIndex);
					String data = values[colIndex];
					// Try to parse as a number
					try {
						// Text that parses as a number becomes a numeric cell, right-aligned with
						// the "#,##0.##" format; anything else is kept as a string cell.
						double numericValue = Double.parseDouble(data);
						cell.setCellValue(numericValue);
						cell.setCellType(CellType.NUMERIC);
						cell.setCellStyle(integerStyle);
					} catch (NumberFormatException e) {
						// Otherwise set as a string
						cell.setCellValue(data);
						cell.setCellStyle(textStyle);
					}
				}
			}
			return workbook;
		} catch (IOException ex) {
			// Read errors are logged and the method returns null.
			LogManager.logError(ex);
		}
		return null;
	}
}
