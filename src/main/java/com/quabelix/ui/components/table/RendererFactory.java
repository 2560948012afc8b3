/*
 * Builds table cell renderers from a chain of decorators: a base label comes from the first
 * decorator when it is also a TableCellRenderer, or else from DefaultTableCellRenderer, and each
 * remaining decorator then changes that label in order. The bicolor variant then sets the
 * background of unselected rows.
 */
package com.quabelix.ui.components.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

public final class RendererFactory {

    private RendererFactory() {
    }

    /**
     * A renderer that applies the decorators in turn; when the first one is a renderer itself, its
     * label is the one drawn and decorated.
     */
    public static TableCellRenderer createTableCellRenderer(TableCellDecorator[] decorators) {
        return createRenderer(decorators, false);
    }

    /** The same, with every other unselected row tinted. */
    public static TableCellRenderer createBiColorTableCellRenderer(TableCellDecorator[] decorators) {
        return createRenderer(decorators, true);
    }

    private static TableCellRenderer createRenderer(TableCellDecorator[] decorators, boolean biColor) {
        return new DefaultTableCellRenderer() {
            @Override
            public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                    boolean hasFocus, int row, int column) {
                JLabel label;
                int first = 0;
                // A first decorator that is a renderer becomes the base and is skipped by the loop
                // below, since first is set to 1.
                if (decorators.length > 0 && decorators[0] instanceof TableCellRenderer) {
                    // The base renderer must return a JLabel, or the cast throws
                    // ClassCastException.
                    label = (JLabel) ((TableCellRenderer) decorators[0]).getTableCellRendererComponent(table, value,
                            isSelected, hasFocus, row, column);
                    first = 1;
                } else {
                    label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
                }
                for (int i = first; i < decorators.length; i++) {
                    // Later decorators run after earlier ones and can override what those set.
                    decorators[i].applyToTableCellRendererComponent(label, table, value, isSelected, hasFocus, row, column);
                }
                // Runs after the decorators, so for unselected rows it overrides any background
                // they set; selected rows keep their selection colors.
                if (biColor && !isSelected) {
                    Color background = table.getBackground();
                    Color alternate = UIManager.getColor("Table.alternateRowColor");
                    // Even rows keep the table background; odd rows use the look and feel's
                    // alternate row color or, without one, a darker table background.
                    label.setBackground(row % 2 == 0 ? background : alternate != null ? alternate : background.darker());
                    // Made opaque so the background set above is painted.
                    label.setOpaque(true);
                }
                return label;
            }
        };
    }
}
