/*
 * Builds a settings panel of labelled yes/no switches, one for each table display option, followed
 * by an italic message label. Each switch is bound by name to the model parameter of the same
 * name, and rows are added in the order the addSwitchRow calls run.
 */
package com.quabelix.treecell.settings;

import com.quabelix.model.Model;
import com.quabelix.ui.FontUtils;
import com.quabelix.ui.components.ParamComponentFactory;
import com.quabelix.ui.settings.SettingPanel;
import com.quabelix.util.StringUtils;

import javax.swing.JComponent;
import javax.swing.JLabel;

public final class TableSettingPanel extends SettingPanel {
	/**
	 * Create the panel
	 * 
	 * @param model
	 *            the model
	 */
	public TableSettingPanel(Model model) {
		super(model, "TablePanel");
	}

	@Override
	protected final void initUI() {
		addSwitchRow("ShowHorizontalLines");
		addSwitchRow("ShowVerticalLines");
		addSwitchRow("ShowCellBorders");
		addSwitchRow("ShowCellText");
		addSwitchRow("ShowCellFont");
		addSwitchRow("ShowCellBackground");
		addSwitchRow("ShowHeader");
		JLabel restartWarningLabel = getLabel("RestartMessage");
		FontUtils.makeItalic(restartWarningLabel);
		// "span, wrap" lets the message take a whole row of its own below the switches.
		add(restartWarningLabel, "span, wrap");
	}

	private void addSwitchRow(String settingName) {
		JLabel label = new JLabel(getText(settingName));
		// The switch is bound to the model and setting name; the empty callback means nothing else
		// in this panel reacts to a change.
		JComponent useBox = ParamComponentFactory.getYesNoSwitchComponent(model, settingName, (b) -> {
		}, true);
		// The tooltip key is Settings.<panel name>.<setting>.tooltip; a blank result leaves both
		// label and switch without a tooltip.
		String tooltip = model.getRscString("Settings." + getName() + "." + settingName + ".tooltip");
		if (StringUtils.isNotBlank(tooltip)) {
			label.setToolTipText(tooltip);
			useBox.setToolTipText(tooltip);
		}
		add(label);
		// Each row holds a label and then its switch; "wrap" ends the row so the next setting
		// starts on a new line.
		add(useBox, "growx 0, wrap");
	}
}
