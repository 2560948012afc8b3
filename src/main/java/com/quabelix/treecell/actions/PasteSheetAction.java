/*
 * Replaces the sheet data with text read from the clipboard, handed to the sheet panel's
 * pasteClipboard.
 */
package com.quabelix.treecell.actions;

import com.quabelix.actions.DefaultAction;
import com.quabelix.io.TransferableUtils;
import com.quabelix.model.Model;
import com.quabelix.treecell.TreeSheet;
import com.quabelix.treecell.panels.SheetPanel;
import com.quabelix.util.StringUtils;

import java.awt.event.ActionEvent;

public final class PasteSheetAction extends DefaultAction {

	public PasteSheetAction(Model model) {
		super(model, "PasteSheet");
	}

	@Override
	protected boolean perform(ActionEvent e) throws Exception {
		String csv = TransferableUtils.getStringClipboardContent();
		// Blank or empty clipboard text returns false before clearAll, so the current data is not
		// wiped.
		if (StringUtils.isBlank(csv)) {
			return false;
		}
		TreeSheet.clearAll();
		return ((SheetPanel) getModel().getApp().getUserInterface()).pasteClipboard(csv);
	}

}
