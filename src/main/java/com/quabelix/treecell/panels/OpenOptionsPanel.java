/*
 * Lets the user pick a sheet of an open POI workbook, its header row, first column and column
 * order, keeping each choice in model parameters. The constructor builds the controls and
 * reselects the remembered sheet. restoreSettings then fills the spinners from stored values, and
 * updateColumnOrder rebuilds the column list from the sheet's headers. Spinner listeners are added
 * only after that first restore, so the initial setValue calls during construction write nothing
 * back. Callers read the results through saveColumnOrder, getSheetColumns and getSortPanel.
 */
package com.quabelix.treecell.panels;

import com.quabelix.model.Model;
import com.quabelix.treecell.TreeSheet;
import com.quabelix.ui.DialogUtils;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.components.AdvancedList;
import com.quabelix.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

/**
 * Panel to display the options when opening a file
 */
public final class OpenOptionsPanel extends JPanel {
	
	private Model model;
	private Workbook workbook;
	/** The name of the opened file, which starts the keys of the stored choices. */
	private String fileName;
	private JComboBox<String> sheetComboBox;
	private JSpinner firstRowSpinner;
	private JSpinner firstColumnSpinner;
	private AdvancedList<String> sortColumnsList;
	private JPanel sortColumnsPanel;

	/**
	 * @param title the text in the window title
	 */
	public OpenOptionsPanel(Model model, Workbook workbook, String title) {
		this.model = model;
		this.workbook = workbook;
		this.fileName = title;
		createComponents();
		
		// The remembered sheet name uses a prefix without the sheet name, so one value serves all
		// sheets. After storing it, the spinners and column list are reloaded for the newly
		// selected sheet.
		EventUtils.onSelect(sheetComboBox, selectedSheet -> {
			String paramPrefix = "Preferences." + fileName + ".";
			model.setParam(paramPrefix + "SheetName", selectedSheet);
			restoreSettings();
		});
		
		String paramPrefix = "Preferences." + fileName + ".";
		String remSheetName = model.getParam(paramPrefix + "SheetName");
		// A stored name is reselected only if non-empty, and setSelectedItem leaves the selection
		// unchanged for a name not in the combo box, such as a sheet that now has no rows.
		if (!remSheetName.isEmpty()) {
			sheetComboBox.setSelectedItem(remSheetName);
		}
		
		restoreSettings(); // restore last setting for this sheet
		
		// Spinners show 1-based numbers while parameters and TreeSheet use 0-based indexes, so a
		// displayed row 3 is stored as FirstRowHeader 2.
		firstRowSpinner.addChangeListener(e -> {
			int firstRow = ((Integer) firstRowSpinner.getValue()) - 1;
			model.setParam(getParamPrefix() + "FirstRowHeader", String.valueOf(firstRow));
			updateColumnOrder();
		});
		firstColumnSpinner.addChangeListener(e -> {
			int firstColumn = ((Integer) firstColumnSpinner.getValue()) - 1;
			model.setParam(getParamPrefix() + "FirstColumn", String.valueOf(firstColumn));
			updateColumnOrder();
		});
		
		// The resource text is used as a String.format pattern with the caller's title as its
		// argument, and the result is exposed as the Window.Title client property.
		putClientProperty("Window.Title", String.format(model.getRscString("OpenOptionsPanel.Window.Title"), title));
	}

	private void createComponents() {
		setName("OpenOptionsPanel");
		JLabel sheetLabel = new JLabel(model.getRscString("Sheet.text"));
		sheetComboBox = new JComboBox<>();
		// Only sheets with at least one physical row are offered, so combo box positions need not
		// match workbook sheet indexes.
		for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
			Sheet sheet = workbook.getSheetAt(i);
			if (sheet.getPhysicalNumberOfRows() > 0) {
				sheetComboBox.addItem(sheet.getSheetName());
			}
		}
		JLabel firstRowLabel = new JLabel(model.getRscString("FirstRow.text"));
		// Both spinners start at 1 and allow 1 to 99; restoreSettings later resets the row minimum
		// to the sheet's first used row.
		firstRowSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 99, 1));
		JLabel firstColumnLabel = new JLabel(model.getRscString("FirstColumn.text"));
		firstColumnSpinner = new JSpinner(new SpinnerNumberModel(1, 1, 99, 1));
		sortColumnsList = new AdvancedList<>();
		// Adding or editing an entry in the list asks selectNewColumn for a header not yet listed.
		sortColumnsList.enableEditing(this::selectNewColumn);
		sortColumnsPanel = sortColumnsList.createListPanel(model.getRscString("SortColumns.text"));
		
		setLayout(new MigLayout("nogrid"));
		add(sheetLabel);
		add(sheetComboBox, "wrap");
		add(firstRowLabel);
		add(firstRowSpinner);
		add(firstColumnLabel);
		add(firstColumnSpinner, "wrap");
		add(sortColumnsPanel, "wrap");
	}

	/**
	 * Set all the setting according to what is in the preferences
	 */
	private void restoreSettings() {
		TreeSheet treeSheet = TreeSheet.forSheet(getSelectedSheet());
		// Restore the last setting for this sheet
		int firstRow = Math.max(model.getIntParam(getParamPrefix() + "FirstRowHeader", 0), getSelectedSheet().getFirstRowNum());
		firstRowSpinner.setValue(firstRow + 1);
		((SpinnerNumberModel) firstRowSpinner.getModel()).setMinimum(getSelectedSheet().getFirstRowNum() + 1);
		// Without a stored first column, the TreeSheet's own first column is the default.
		int firstColumn = model.getIntParam(getParamPrefix() + "FirstColumn", treeSheet.getFirstColumn());
		firstColumnSpinner.setValue(firstColumn + 1);
		updateColumnOrder();
	}

	/** Update the column order list according to the preferences */
	private void updateColumnOrder() {
		TreeSheet treeSheet = TreeSheet.forSheet(getSelectedSheet());
		// The TreeSheet is given the spinner values before its headers are read, so the list
		// matches the chosen header row and first column.
		treeSheet.setHeaderRow(((Integer) firstRowSpinner.getValue()) - 1);
		treeSheet.setFirstColumn(((Integer) firstColumnSpinner.getValue()) - 1);
		List<String> headers = treeSheet.getHeaders();
		List<String> orderedHeaders = StringUtils.toList(model.getParam(getParamPrefix() + "ColumnOrder"), ",", false);
		// Saved names no longer among the headers are dropped, iterating backwards so removals do
		// not shift unvisited indexes; new headers are then appended in sheet order. Saved "B,X,A"
		// with headers A, B, C gives B, A, C.
		for (int i = orderedHeaders.size() - 1; i >= 0; i--) {
			if (!headers.contains(orderedHeaders.get(i))) {
				orderedHeaders.remove(i);
			}
		}
		for (String header : headers) {
			if (!orderedHeaders.contains(header)) {
				orderedHeaders.add(header);
			}
		}
		sortColumnsList.getListModel().loadElements(orderedHeaders);
	}

	/** Columns in the right order */
	public final List<String> saveColumnOrder() {
		// The current list order is joined with commas and stored both under the per-sheet
		// ColumnOrder key, which updateColumnOrder reads back, and under the global SortColumns
		// key.
		List<String> columnOrder = sortColumnsList.getValues();
		String columnOrderString = StringUtils.toString(columnOrder, ",");
		model.setParam(getParamPrefix() + "ColumnOrder", columnOrderString);
		model.setParam("SortColumns", columnOrderString);
		return columnOrder;
	}

	/** TreeSheet with the selected sheet and infos about columns and headers */
	public final TreeSheet getSheetColumns() {
		return TreeSheet.forSheet(getSelectedSheet());
	}

	private Sheet getSelectedSheet() {
		String sheetName = (String) sheetComboBox.getSelectedItem();
		return workbook.getSheet(sheetName);
	}

	private String selectNewColumn(boolean add, String selectedElement) {
		List<String> headers = TreeSheet.forSheet(getSelectedSheet()).getHeaders();
		List<String> columns = sortColumnsList.getValues();
		// When the list already holds as many entries as there are headers, nothing is left to
		// add, so a message is shown and the element stays as it was.
		if (headers.size() == columns.size()) {
			DialogUtils.showMessage(model, "NoMoreValue");
			return selectedElement;
		}
		// Only headers not already in the list are offered in the dialog.
		List<String> possibilities = new ArrayList<>(headers);
		possibilities.removeAll(columns);
		String column = DialogUtils.showComboBoxDialog(model, "NewColumn", possibilities);
		if (column == null) {
			return selectedElement; // e.g. the dialog was cancelled
		}
		return column;
	}

	/** Panel to sort the columns to be added to the tree */
	public final JPanel getSortPanel() {
		return sortColumnsPanel;
	}
	
	private String getParamPrefix() {
		// Per-sheet keys end with the selected sheet name and a dot, so each sheet keeps its own
		// FirstRowHeader, FirstColumn and ColumnOrder values.
		return "Preferences." + fileName + "." + sheetComboBox.getSelectedItem() + ".";
	}
}
