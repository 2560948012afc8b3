/*
 * Renders the tree table. In column 0 only the first row shows anything: the sheet name with a
 * plus or minus icon. The other columns map to sheet cells drawn through the spreadsheet
 * CellRenderer, with features trimmed by the ShowCell* model parameters. Only columns up to the
 * row's level show data. A value that is blank, or that repeats the row above under the same keys,
 * is hidden so a key shows once. A row with children shows the range of values down to its last
 * child.
 */
package com.quabelix.treecell.table;

import com.quabelix.model.Model;
import com.quabelix.treecell.TreeSheet;
import com.quabelix.ui.FontUtils;
import com.quabelix.ui.UIUtils;
import com.quabelix.ui.components.table.AdvancedTable;
import com.quabelix.ui.components.table.TableCellDecorator;
import com.quabelix.util.StringUtils;

import java.awt.Component;
import java.util.EnumSet;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;

import jiconfont.icons.font_awesome.FontAwesome5;
import jiconfont.swing.IconFontSwing;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.joeffice.spreadsheet.cell.CellRenderer;
import org.joeffice.spreadsheet.cell.CellUtils;

/**
 * Cell renderer for the tree panel
 *
 */
public final class TreeCellRenderer extends DefaultTableCellRenderer implements TableCellDecorator {
	private static final Icon PLUS_ICON = IconFontSwing.buildIcon(FontAwesome5.PLUS_SQUARE, 16);
	private static final Icon MINUS_ICON = IconFontSwing.buildIcon(FontAwesome5.MINUS_SQUARE, 16);
	/**
	 * Built once in the constructor, so later changes to the ShowCell* parameters apply only to a
	 * new renderer.
	 */
	private EnumSet<CellRenderer.Feature> features;
	private CellRenderer cellRenderer;
	/**
	 * Template label whose opacity and font each rendered cell is reset to; it is also passed to
	 * CellRenderer on every call.
	 */
	private DefaultTableCellRenderer defaultRenderer = new DefaultTableCellRenderer();

	/**
	 * Constructor
	 * 
	 * @param model the model
	 */
	public TreeCellRenderer(Model model) {
		features = EnumSet.allOf(CellRenderer.Feature.class);
		if (!model.getBoolParam("ShowCellBorders", true)) {
			features.remove(CellRenderer.Feature.BORDER);
		}
		if (!model.getBoolParam("ShowCellText", true)) {
			features.remove(CellRenderer.Feature.TEXT);
		}
		if (!model.getBoolParam("ShowCellFont", true)) {
			features.remove(CellRenderer.Feature.FONT);
		}
		if (!model.getBoolParam("ShowCellBackground", true)) {
			features.remove(CellRenderer.Feature.BACKGROUND);
		}
		// Alignment is always removed, whatever the settings.
		features.remove(CellRenderer.Feature.ALIGNMENT);

		// When the window is transparent, cells are left non-opaque so the background shows
		// through.
		defaultRenderer.setOpaque(!model.getBoolParam("Window.Transparent"));
		cellRenderer = new CellRenderer();
		if (UIUtils.IS_WINDOWS) {
			// On Windows the font is scaled by 96/72; for example 12 pt becomes 16.
			FontUtils.makeSize(defaultRenderer, (float) (defaultRenderer.getFont().getSize2D() * 96 / 72));
		}
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		applyToTableCellRendererComponent(this, table, value, isSelected, hasFocus, row, column);

		return this;
	}

	@Override
	public void applyToTableCellRendererComponent(JLabel jlCell, JTable table, Object value, boolean isSelected,
			boolean hasFocus, int tableRowIndex, int tableColumnIndex) {
		// Clears what the previous cell left on the reused label; the border is captured first so
		// it can be restored for a focused or selected cell.
		jlCell.setText("");
		jlCell.setIcon(null);
		jlCell.setOpaque(defaultRenderer.isOpaque());
		jlCell.setFont(defaultRenderer.getFont());
		Border border = jlCell.getBorder();

		Row row = (Row) value;
		TreeSheet sheet = TreeSheet.forRow(row);
		int level = TreeSheet.getRowLevel(row);
		// First column display the sheet name
		if (tableColumnIndex == 0) {
			// The icon is plus when the sheet level is 1 and minus otherwise.
			if (tableRowIndex == 0) {
				jlCell.setText(row.getSheet().getSheetName());
				jlCell.setIcon(sheet.getLevel() == 1 ? PLUS_ICON : MINUS_ICON);
				if (features.contains(CellRenderer.Feature.BACKGROUND)) {
					jlCell.setOpaque(true);
					jlCell.setBackground(UIManager.getColor("Table.background"));
				}
			}
			return;
		}
		// Other columns display data
		int columnIndex = sheet.getColumnIndex(tableColumnIndex);
		Cell c = row.getCell(columnIndex);
		// Columns beyond the row's level stay empty, since the text was cleared above; a level-2
		// row shows columns 1 and 2.
		if (tableColumnIndex <= level) {
			// Do not display value when the value is blank or the same as the cell above
			boolean cellIsSameAsUpper = false;
			// A missing cell or the first row always renders; a blank value is treated as a repeat
			// and hidden.
			if (c != null && tableRowIndex != 0) {
				String cellValue = CellUtils.getFormattedText(c);
				if (StringUtils.isBlank(cellValue)) {
					cellIsSameAsUpper = true;
				} else if (tableColumnIndex == table.getColumnCount() - 1) {
					// Don't compare in last level
				} else {
					// Check that the upper row has the same keys
					TreeSheet cellSheet = TreeSheet.forRow(c.getRow());
					Row upperRow = (Row) ((AdvancedTable) table).getElementAt(tableRowIndex - 1);
					// The text is compared only when the upper row has the same keys up to this
					// column, so an equal value under a different parent still shows.
					if (!cellSheet.sameKeys(upperRow, c.getRow(), tableColumnIndex)) {
						cellIsSameAsUpper = false;
					} else {
						Cell upperC = upperRow.getCell(c.getColumnIndex());
						if (upperC == null) {
							cellIsSameAsUpper = false;
						} else {
							String upperCellValue = CellUtils.getFormattedText(upperC);
							cellIsSameAsUpper = cellValue.equals(upperCellValue);
						}
					}
				}
			}
			// Display value for data cells
			if (!cellIsSameAsUpper) {
				cellRenderer.renderCell(c, jlCell, defaultRenderer, features);
				Row lastChild = sheet.getLastChild(row);
				if (lastChild != null) {
					// A row with children shows the range from itself to its last child in this
					// column, replacing the single value.
					jlCell.setText(RowGroups.rangeText(row, lastChild, columnIndex));
				} else if (!features.contains(CellRenderer.Feature.TEXT)) {
					// With the TEXT feature off, the formatted value is set directly.
					jlCell.setText(CellUtils.getFormattedText(c));
				}
				// Plus goes on the row's own level column when deeper levels exist or the row has
				// children; minus goes on earlier columns below the level count. With 3 levels, a
				// level-2 row gets minus in column 1 and plus in column 2.
				boolean plusIcon = tableColumnIndex == level && (level < sheet.getLevelCount() || lastChild != null);
				boolean minusIcon = tableColumnIndex < sheet.getLevelCount();
				if (plusIcon) {
					jlCell.setIcon(PLUS_ICON);
				} else if (minusIcon) {
					jlCell.setIcon(MINUS_ICON);
				}
				// Display border for current cell
				if (hasFocus || isSelected) {
					// Restores the border captured before rendering, so focus or selection keeps
					// it after CellRenderer runs.
					jlCell.setBorder(border);
				}
				if (features.contains(CellRenderer.Feature.BACKGROUND)) {
					jlCell.setOpaque(true);
				}
			}
		}
	}
}
