/*
 * Builds a button that opens a popup menu of the given actions just below itself, and relabels
 * itself with the name of the last chosen action followed by a down triangle.
 */
package com.quabelix.ui.components;

import java.util.List;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPopupMenu;

public final class ComponentFactory {

    private ComponentFactory() {
    }

    /** @return a button that shows the actions in a drop-down menu */
    public static JComponent createButtonWithDropdown(List<Action> actions) {
        // The list must not be empty: the first action's name is the starting label.
        JButton button = new JButton(actions.get(0).getValue(Action.NAME) + " \u25BE");
        JPopupMenu menu = new JPopupMenu();
        for (Action action : actions) {
            menu.add(action).addActionListener(e -> button.setText(action.getValue(Action.NAME) + " \u25BE"));
        }
        // A click only shows the menu; an action runs only when picked from it.
        button.addActionListener(e -> menu.show(button, 0, button.getHeight()));
        return button;
    }
}
