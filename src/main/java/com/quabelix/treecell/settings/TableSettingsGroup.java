/*
 * Settings panel group whose panel list is the inherited one with a table settings panel appended
 * at the end.
 */
package com.quabelix.treecell.settings;

import com.quabelix.model.Model;
import com.quabelix.ui.settings.SettingsPanel;

import java.util.List;

import javax.swing.JPanel;

public final class TableSettingsGroup extends SettingsPanel {
	/**
	 * @param model
	 *            the model
	 */
	public TableSettingsGroup(Model model) {
		super(model);
	}

	@Override
	protected final List<JPanel> getSettingPanels() {
		List<JPanel> panels = super.getSettingPanels();
		// The list from the superclass is extended in place, so it must be mutable.
		panels.add(new TableSettingPanel(model));
		return panels;
	}
}
