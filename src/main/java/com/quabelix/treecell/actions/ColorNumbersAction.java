/*
 * Handles the "ColorNumbers" property action: when that parameter is false, a color options dialog
 * is shown first, and cancelling it returns false with nothing changed.
 */
package com.quabelix.treecell.actions;

import com.quabelix.actions.PropertyAction;
import com.quabelix.model.Model;
import com.quabelix.treecell.panels.ColorOptionsPanel;
import com.quabelix.ui.WindowUtils;

import java.awt.event.ActionEvent;

public final class ColorNumbersAction extends PropertyAction {

	public ColorNumbersAction(Model model) {
		super(model, "ColorNumbers");
	}

	@Override
	protected boolean perform(ActionEvent e) throws Exception {
		boolean show = getModel().getBoolParam("ColorNumbers");
		if (!show) {
			show = WindowUtils.showDialog(this, new ColorOptionsPanel(getModel()));
			if (!show) {
				return false;
			}
		}
		// Reached when the parameter was already true or the dialog was confirmed; cell
		// backgrounds are turned off before the inherited handling runs.
		getModel().setParam("ShowCellBackground", "false");
		return super.perform(e);
	}

}
