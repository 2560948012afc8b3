/*
 * Toggles the boolean param of its name; its selected state follows the param.
 */
package com.quabelix.actions;

import com.quabelix.model.Model;

import java.awt.event.ActionEvent;

/**
 * A check box kind of action. SELECTED_KEY is always set to a non-null Boolean here, so
 * ApplicationActions.createMenu builds a JCheckBoxMenuItem for it.
 */
public class PropertyAction extends DefaultAction {

    private final String name;

    public PropertyAction(Model model, String name) {
        super(model, name);
        this.name = name;
        putValue(SELECTED_KEY, model.getBoolParam(name));
        // Keeps the selection in step when the param changes by any other path, such as another
        // action or a direct setParam call.
        model.getChangeListener().addPropertyChangeListener(name, e -> putValue(SELECTED_KEY, model.getBoolParam(name)));
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        // Reads the param again after perform, so the shown selection matches the stored value
        // even when perform threw and DefaultAction caught the error.
        putValue(SELECTED_KEY, getModel().getBoolParam(name));
    }

    @Override
    protected boolean perform(ActionEvent e) throws Exception {
        // Stores the text "true" or "false". setParam saves the file and fires the change that the
        // listener above picks up.
        getModel().setParam(name, String.valueOf(!getModel().getBoolParam(name)));
        return true;
    }
}
