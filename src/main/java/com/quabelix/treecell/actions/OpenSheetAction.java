/*
 * Opens a spreadsheet picked in a file chooser limited to the extensions below and hands it to the
 * sheet panel.
 */
package com.quabelix.treecell.actions;

import com.quabelix.actions.DefaultAction;
import com.quabelix.io.JFileChooserUtils;
import com.quabelix.model.Model;
import com.quabelix.treecell.TreeSheet;
import com.quabelix.treecell.panels.SheetPanel;

import java.awt.event.ActionEvent;

import javax.swing.JFileChooser;

public final class OpenSheetAction extends DefaultAction {

	/**
	 * The save action reuses this list for its dialog.
	 */
	public static final String[] EXTENSIONS = new String[] { "xls", "xlsx", "csv" };

	public OpenSheetAction(Model model) {
		super(model, "OpenSheet");
	}

	@Override
	protected boolean perform(ActionEvent e) throws Exception {
		JFileChooser fileChooser = JFileChooserUtils.showFileChooser(getModel(), true, false, EXTENSIONS, "Spreadsheet files", null);
		// A null chooser returns before clearAll, so the current sheet data is kept.
		if (fileChooser == null) {
			return false;
		}
		TreeSheet.clearAll();
		return ((SheetPanel) getModel().getApp().getUserInterface()).openFile(fileChooser.getSelectedFile());
	}

}
