package com.quabelix.ui;

import com.quabelix.model.Model;

import java.util.List;

import javax.swing.JOptionPane;

public final class DialogUtils {

    private DialogUtils() {
    }

    /** Shows the resource message of the key, formatted with the arguments. */
    public static void showMessage(Model model, String key, Object... arguments) {
        JOptionPane.showMessageDialog(model.getApp().getMainFrame(), String.format(model.getRscString(key), arguments),
                model.getRscString("Application.FullName"), JOptionPane.INFORMATION_MESSAGE);
    }

    /** @return the choice made in a combo box, or null when cancelled */
    @SuppressWarnings("unchecked")
    public static <T> T showComboBoxDialog(Model model, String key, List<T> choices) {
        return (T) JOptionPane.showInputDialog(model.getApp().getMainFrame(), model.getRscString(key),
                model.getRscString("Application.FullName"), JOptionPane.QUESTION_MESSAGE, null, choices.toArray(),
                choices.isEmpty() ? null : choices.get(0));
    }
}
