/*
 * Writes the workbook shown in the sheet panel to disk and records the written path in the "File"
 * parameter, so later plain saves reuse it.
 */
package com.quabelix.treecell.actions;

import com.quabelix.actions.DefaultAction;
import com.quabelix.io.JFileChooserUtils;
import com.quabelix.io.LogManager;
import com.quabelix.model.Model;
import com.quabelix.treecell.panels.SheetPanel;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.poi.ss.usermodel.Workbook;

public final class SaveSheetAction extends DefaultAction {

	private boolean saveAs;

	public SaveSheetAction(Model model, boolean saveAs) {
		super(model, saveAs ? "SaveAsSheet" : "SaveSheet");
		this.saveAs = saveAs;
	}

	@Override
	protected boolean perform(ActionEvent e) throws Exception {
		File file = new File(getModel().getParam("File"));
		// A save dialog is shown for save-as, or when the stored file is missing or not writable;
		// it starts in that file's parent folder.
		if (saveAs || !file.exists() || !file.canWrite()) {
			file = JFileChooserUtils.showSaveDialog(getModel(), OpenSheetAction.EXTENSIONS, "Spreadsheet files", file.getParentFile());
		}
		// Null here means no target file was chosen.
		if (file == null) {
			LogManager.logInfo("No file saved.");
			return false;
		}
		Workbook workbook = ((SheetPanel) getModel().getApp().getUserInterface()).getSheet().getSheet().getWorkbook();
		try (FileOutputStream fileOut = new FileOutputStream(file)) {
			workbook.write(fileOut);
			// Updated only after a successful write, so a failed write keeps the previous path.
			getModel().setParam("File", file.getAbsolutePath());
			return true;
		} catch (IOException ex) {
			LogManager.logError(ex);
			return false;
		}
	}

}
