/*
 * Components bound to model params.
 */
package com.quabelix.ui.components;

import com.quabelix.model.Model;

import java.util.Arrays;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * Each factory method names the component after its param, sets its starting state from the model
 * and writes the param back as a string on each action event.
 */
public final class ParamComponentFactory {

    private ParamComponentFactory() {
    }

    public static JComboBox<String> getComboBox(Model model, String name, String[] choices) {
        JComboBox<String> comboBox = new JComboBox<>(choices);
        comboBox.setName(name);
        // The stored value is selected only if it is one of the choices; otherwise the combo box
        // keeps its own first item and the param is not written until the user picks one.
        if (Arrays.asList(choices).contains(model.getParam(name))) {
            comboBox.setSelectedItem(model.getParam(name));
        }
        comboBox.addActionListener(e -> model.setParam(name, (String) comboBox.getSelectedItem()));
        return comboBox;
    }

    public static AbstractButton getYesNoComponent(Model model, String name) {
        // The label comes from the resource key formed by the name plus ".text".
        JCheckBox checkBox = new JCheckBox(model.getRscString(name + ".text"), model.getBoolParam(name));
        checkBox.setName(name);
        // The param is stored as "true" or "false".
        checkBox.addActionListener(e -> model.setParam(name, String.valueOf(checkBox.isSelected())));
        return checkBox;
    }

    /** @return a switch of the boolean param, which also tells the callback of each change */
    public static JComponent getYesNoSwitchComponent(Model model, String name, Consumer<Boolean> callback, boolean defaultValue) {
        // The box has no label, and defaultValue is passed to getBoolParam along with the name.
        JCheckBox checkBox = new JCheckBox("", model.getBoolParam(name, defaultValue));
        checkBox.setName(name);
        checkBox.addActionListener(e -> {
            // The param is written before the callback runs, so the callback sees the new value in
            // the model.
            model.setParam(name, String.valueOf(checkBox.isSelected()));
            callback.accept(checkBox.isSelected());
        });
        return checkBox;
    }
}
