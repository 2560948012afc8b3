/*
 * Shows the setting panels, in tabs when there are more than one.
 */
package com.quabelix.ui.settings;

import com.quabelix.model.Model;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class SettingsPanel extends JPanel {

    protected Model model;

    public SettingsPanel(Model model) {
        super(new BorderLayout());
        this.model = model;
        setName("Settings");
        List<JPanel> panels = getSettingPanels();
        if (panels.size() == 1) {
            add(panels.get(0), BorderLayout.CENTER);
        } else {
            JTabbedPane tabs = new JTabbedPane();
            for (JPanel panel : panels) {
                tabs.addTab(model.getRscString("Settings." + panel.getName() + ".text"), panel);
            }
            add(tabs, BorderLayout.CENTER);
        }
    }

    /** @return the setting panels, in a list that can be changed */
    protected List<JPanel> getSettingPanels() {
        return new ArrayList<>();
    }
}
