/*
 * Lets the user reorder the columns of the workbook shown in the sheet panel, for the file held in
 * the "File" parameter. If that file exists and is readable, only the sort section of an options
 * panel is shown in a dialog, and confirming it saves the column order. Otherwise a file-not-found
 * message names the absolute path.
 */
package com.quabelix.treecell.actions;

import com.quabelix.actions.DefaultAction;
import com.quabelix.model.Model;
import com.quabelix.treecell.Treecell;
import com.quabelix.treecell.panels.OpenOptionsPanel;
import com.quabelix.treecell.panels.SheetPanel;
import com.quabelix.ui.DialogUtils;
import com.quabelix.ui.WindowUtils;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.JPanel;

import org.apache.poi.ss.usermodel.Workbook;

public final class ChangeColumnsAction extends DefaultAction {

	public ChangeColumnsAction(Model model) {
		super(model, "ChangeColumns");
	}

	@Override
	protected boolean perform(ActionEvent e) throws Exception {
		boolean changed = false;
		File file = new File(getModel().getParam("File"));
		if (file.exists() && file.canRead()) {
			Workbook workbook = ((SheetPanel) getModel().getApp().getUserInterface()).getSheet().getSheet().getWorkbook();
			OpenOptionsPanel openOptionsPanel = new OpenOptionsPanel(getModel(), workbook, file.toPath().getFileName().toString());
			JPanel sortPanel = openOptionsPanel.getSortPanel();
			sortPanel.setName("SortColumns");
			changed = WindowUtils.showDialog(this, sortPanel);
			if (changed) {
				openOptionsPanel.saveColumnOrder();
			}
		} else {
			DialogUtils.showMessage(getModel(), "FileNotFound", file.getAbsolutePath());
		}
		// Runs only after a confirmed dialog, so a cancel or a missing file leaves the tree table
		// and its selection untouched.
		if (changed) { // Update tree
			((Treecell) getModel().getApp()).getTreePanel().refreshTable();
			((Treecell) getModel().getApp()).getTreePanel().resetSelection();
		}
		return false;
	}

}
