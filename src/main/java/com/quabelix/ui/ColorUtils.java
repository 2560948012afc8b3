package com.quabelix.ui;

import java.awt.Color;

public final class ColorUtils {

    private ColorUtils() {
    }

    /** @return the colour at the rate (0 to 1) of the way from the first colour to the second */
    public static Color getInBetween(Color from, Color to, double rate) {
        double r = Math.max(0, Math.min(1, rate));
        return new Color((int) Math.round(from.getRed() + (to.getRed() - from.getRed()) * r),
                (int) Math.round(from.getGreen() + (to.getGreen() - from.getGreen()) * r),
                (int) Math.round(from.getBlue() + (to.getBlue() - from.getBlue()) * r));
    }
}
