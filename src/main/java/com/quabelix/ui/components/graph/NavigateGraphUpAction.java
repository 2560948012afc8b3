/*
 * Action that moves the graph one level up its path; its result is false when the root was shown
 * already.
 */
package com.quabelix.ui.components.graph;

import com.quabelix.actions.DefaultAction;
import com.quabelix.model.Model;

import java.awt.event.ActionEvent;

/** Shows the node above the one the graph shows. */
public class NavigateGraphUpAction extends DefaultAction {

    private final Graph graph;

    public NavigateGraphUpAction(Model model, Graph graph) {
        super(model, "NavigateGraphUp");
        this.graph = graph;
    }

    @Override
    protected boolean perform(ActionEvent e) {
        return graph.navigateUp();
    }
}
