/*
 * Action that draws a Graph as one chart type and writes that type's enum name into a model param,
 * so the param names the chart type last chosen.
 */
package com.quabelix.ui.components.graph;

import com.quabelix.actions.DefaultAction;
import com.quabelix.model.Model;

import java.awt.event.ActionEvent;

/** Draws the graph as the chart type, kept in the param. */
public class ChangeGraphTypeAction extends DefaultAction {

    private final Graph graph;
    private final String paramName;
    private final ChartType chartType;

    public ChangeGraphTypeAction(Model model, Graph graph, String paramName, ChartType chartType) {
        // The action's resource key is "ChartType." plus the enum name, for example
        // "ChartType.DISC".
        super(model, "ChartType." + chartType.name());
        this.graph = graph;
        this.paramName = paramName;
        this.chartType = chartType;
    }

    @Override
    protected boolean perform(ActionEvent e) {
        graph.setChartType(chartType);
        getModel().setParam(paramName, chartType.name());
        return true;
    }
}
