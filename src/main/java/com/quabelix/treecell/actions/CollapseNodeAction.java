/*
 * Sheet-panel action whose constructor flag picks both the action key and the panel call. True
 * uses "CollapseAllButSelected" with removeDifferentRows, false uses "CollapseNode" with
 * applySelectedCell, and the call's result is returned.
 */
package com.quabelix.treecell.actions;

import com.quabelix.actions.DefaultAction;
import com.quabelix.model.Model;
import com.quabelix.treecell.panels.SheetPanel;

import java.awt.event.ActionEvent;

public final class CollapseNodeAction extends DefaultAction {

	private boolean allButSelected;

	public CollapseNodeAction(Model model, boolean allButSelected) {
		super(model, allButSelected ? "CollapseAllButSelected" : "CollapseNode");
		this.allButSelected = allButSelected;
	}

	@Override
	protected boolean perform(ActionEvent e) throws Exception {
		SheetPanel sheetPanel = (SheetPanel) getModel().getApp().getUserInterface();
		return allButSelected ? sheetPanel.removeDifferentRows() : sheetPanel.applySelectedCell();
	}

}
