/*
 * Sheet-panel action whose constructor flag picks the action key and the panel call. True gives
 * "ExpandSelected" with expandSelected, false gives "ExpandNode" with expandNode, and the
 * call's result is returned.
 */
package com.quabelix.treecell.actions;

import com.quabelix.actions.DefaultAction;
import com.quabelix.model.Model;
import com.quabelix.treecell.panels.SheetPanel;

import java.awt.event.ActionEvent;

public final class ExpandNodeAction extends DefaultAction {

	private boolean expandSelected;

	public ExpandNodeAction(Model model, boolean expandSelected) {
		super(model, expandSelected ? "ExpandSelected" : "ExpandNode");
		this.expandSelected = expandSelected;
	}

	@Override
	protected boolean perform(ActionEvent e) throws Exception {
		SheetPanel sheetPanel = (SheetPanel) getModel().getApp().getUserInterface();
		return expandSelected ? sheetPanel.expandSelected() : sheetPanel.expandNode();
	}

}
