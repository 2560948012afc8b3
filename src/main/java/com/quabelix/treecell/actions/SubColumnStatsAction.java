/*
 * Opens a SubColumnStatsPanel, built from the model, in a dialog; perform returns true whatever
 * the dialog result.
 */
package com.quabelix.treecell.actions;

import com.quabelix.actions.DefaultAction;
import com.quabelix.model.Model;
import com.quabelix.treecell.panels.SubColumnStatsPanel;
import com.quabelix.ui.WindowUtils;

import java.awt.event.ActionEvent;

public final class SubColumnStatsAction extends DefaultAction {

	public SubColumnStatsAction(Model model) {
		super(model, "SubColumnStats");
	}

	@Override
	protected boolean perform(ActionEvent e) throws Exception {
		SubColumnStatsPanel statsPanel = new SubColumnStatsPanel(getModel());
		WindowUtils.showDialog(this, statsPanel);
		return true;
	}

}
