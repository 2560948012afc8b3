/*
 * Builds a settings panel tied to model parameters. It has a description label, a yes/no control
 * for ColorPerColumns, and a labelled combo box that picks ColorBase from four fixed choices, laid
 * out in MigLayout rows.
 */
package com.quabelix.treecell.panels;

import com.quabelix.model.Model;
import com.quabelix.ui.components.ParamComponentFactory;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Panel allowing to choose the colour options
 */
public final class ColorOptionsPanel extends JPanel {

	private Model model;

	public ColorOptionsPanel(Model model) {
		this.model = model;

		setLayout(new MigLayout());

		JLabel colorDescription = new JLabel(model.getRscString("Label.ColorDescription.text"));
		
		AbstractButton colorPerColumn = ParamComponentFactory.getYesNoComponent(model, "ColorPerColumns");
		
		JLabel colorBaseLabel = new JLabel(model.getRscString("Label.ColorBase.text"));
		JComboBox<String> colorBase = ParamComponentFactory.getComboBox(model, "ColorBase",
				new String[] {"Median", "Mean", "Zero", "Minimum"});
		
		add(colorDescription, "wrap");
		add(colorPerColumn, "wrap");
		// "split 2" puts the label and combo box in one cell on the same row, and "wrap" on the
		// combo box then ends that row.
		add(colorBaseLabel, "split 2");
		add(colorBase, "wrap");
	}
}
