/*
 * Base of the program's actions: registered under its name in the action context, with its text
 * and tooltip from the resource strings; an exception thrown by perform is shown to the user.
 */
package com.quabelix.actions;

import com.quabelix.io.LogManager;
import com.quabelix.model.Model;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public abstract class DefaultAction extends AbstractAction {

    private final Model model;

    protected DefaultAction(Model model, String name) {
        this.model = model;
        putValue(NAME, model.getRscString(name + ".text"));
        String tooltip = model.getRscString(name + ".tooltip");
        if (!tooltip.isBlank()) {
            putValue(SHORT_DESCRIPTION, tooltip);
        }
        putValue(ACTION_COMMAND_KEY, name);
        model.getActionContext().addAction(name, this);
    }

    public final Model getModel() {
        return model;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        try {
            perform(e);
        } catch (Exception ex) {
            LogManager.showError(model, ex);
        }
    }

    /**
     * @return whether the action did its work
     */
    protected abstract boolean perform(ActionEvent e) throws Exception;
}
