/*
 * Chart types a Graph can draw; their names are stored as param values.
 */
package com.quabelix.ui.components.graph;

public enum ChartType {
    VERTICAL_BAR, HORIZONTAL_BAR, DISC, VERTICAL_PERCENTAGE, VERTICAL_NEXT
}
