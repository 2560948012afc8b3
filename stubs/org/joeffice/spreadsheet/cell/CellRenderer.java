/*
 * Stand-in for the spreadsheet library's cell renderer, which no registry serves: copies a POI
 * cell's text, font, background, border and alignment onto a Swing label.
 */
package org.joeffice.spreadsheet.cell;

import java.awt.Color;
import java.awt.Font;
import java.util.EnumSet;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.xssf.usermodel.XSSFColor;

public final class CellRenderer {

    public enum Feature {
        TEXT, FONT, BACKGROUND, BORDER, ALIGNMENT
    }

    public void renderCell(Cell cell, JLabel label, DefaultTableCellRenderer defaultRenderer, EnumSet<Feature> features) {
        if (features.contains(Feature.TEXT)) {
            label.setText(CellUtils.getFormattedText(cell));
        }
        if (cell == null) {
            return;
        }
        CellStyle style = cell.getCellStyle();
        if (features.contains(Feature.FONT)) {
            org.apache.poi.ss.usermodel.Font font = cell.getSheet().getWorkbook().getFontAt(style.getFontIndex());
            int fontStyle = (font.getBold() ? Font.BOLD : 0) | (font.getItalic() ? Font.ITALIC : 0);
            label.setFont(defaultRenderer.getFont().deriveFont(fontStyle));
        }
        if (features.contains(Feature.BACKGROUND) && style.getFillPattern() == FillPatternType.SOLID_FOREGROUND
                && style.getFillForegroundColorColor() instanceof XSSFColor) {
            byte[] rgb = ((XSSFColor) style.getFillForegroundColorColor()).getRGB();
            if (rgb != null) {
                label.setBackground(new Color(rgb[0] & 0xFF, rgb[1] & 0xFF, rgb[2] & 0xFF));
            }
        }
        if (features.contains(Feature.BORDER) && style.getBorderBottom() != BorderStyle.NONE) {
            label.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.GRAY));
        }
        if (features.contains(Feature.ALIGNMENT)) {
            HorizontalAlignment alignment = style.getAlignment();
            label.setHorizontalAlignment(alignment == HorizontalAlignment.RIGHT ? SwingConstants.RIGHT
                    : alignment == HorizontalAlignment.CENTER ? SwingConstants.CENTER : SwingConstants.LEFT);
        }
    }
}
