/*
 * A panel of settings named for its resource strings: Settings.[name].[setting].text.
 */
package com.quabelix.ui.settings;

import com.quabelix.model.Model;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Subclasses build their content in initUI, which the constructor calls after setting the model
 * and name; fields a subclass initializes in its own declarations are not yet set when initUI
 * runs.
 */
public abstract class SettingPanel extends JPanel {

    protected Model model;

    protected SettingPanel(Model model, String name) {
        super(new MigLayout());
        this.model = model;
        setName(name);
        initUI();
    }

    protected abstract void initUI();

    protected String getText(String key) {
        // Example: a panel named General and the key theme read "Settings.General.theme.text".
        return model.getRscString("Settings." + getName() + "." + key + ".text");
    }

    protected JLabel getLabel(String key) {
        return new JLabel(getText(key));
    }
}
