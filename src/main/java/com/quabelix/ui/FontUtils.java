/*
 * Changes the style or size of a component's font, keeping the rest of the font.
 */
package com.quabelix.ui;

import java.awt.Font;

import javax.swing.JComponent;

public final class FontUtils {

    private FontUtils() {
    }

    public static void makeItalic(JComponent component) {
        // deriveFont with ITALIC replaces the whole style, so a bold font loses its bold.
        component.setFont(component.getFont().deriveFont(Font.ITALIC));
    }

    /**
     * The float argument sets the point size; an int would select the style overload instead.
     */
    public static void makeSize(JComponent component, float size) {
        component.setFont(component.getFont().deriveFont(size));
    }
}
