/*
 * The actions of the program by name, and the menus and tool bar built from those names.
 */
package com.quabelix.ui;

import com.quabelix.actions.DefaultAction;
import com.quabelix.model.Model;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;

/**
 * Filled by each DefaultAction's constructor. A later action registered under the same name
 * replaces the earlier one.
 */
public class ApplicationActions {

    private final Model model;
    private final Map<String, Action> actions = new HashMap<>();

    public ApplicationActions(Model model) {
        this.model = model;
    }

    public void addAction(String name, Action action) {
        actions.put(name, action);
    }

    public Action getAction(String name) {
        return actions.get(name);
    }

    /**
     * @param actionNames the names of the actions, "" for a separator
     */
    public JMenu createMenu(String name, String[] actionNames) {
        JMenu menu = new JMenu(model.getRscString(name + ".text"));
        for (String actionName : actionNames) {
            // Looked up before the separator test; for "" the result is unused.
            Action action = getAction(actionName);
            if (actionName.isEmpty()) {
                menu.addSeparator();
            } else if (action.getValue(Action.SELECTED_KEY) != null) {
                menu.add(new JCheckBoxMenuItem(action));
            } else {
                menu.add(new JMenuItem(action));
            }
        }
        return menu;
    }

    public JMenu createFileMenu(String[] actionNames) {
        // The File menu ends with a separator, then Settings when it is registered, then Exit.
        JMenu menu = createMenu("File", actionNames);
        menu.addSeparator();
        if (getAction("Settings") != null) {
            menu.add(getAction("Settings"));
        }
        // Constructing the DefaultAction registers it as "Exit", so each call replaces the
        // previously registered one.
        menu.add(new JMenuItem(new DefaultAction(model, "Exit") {
            @Override
            protected boolean perform(ActionEvent e) {
                // Disposes of the frame before ending the JVM.
                model.getApp().getMainFrame().dispose();
                System.exit(0);
                return true;
            }
        }));
        return menu;
    }

    /** @return the Help menu with the actions and an About entry */
    public JMenu createHelpMenu(String[] actionNames) {
        JMenu menu = createMenu("Help", actionNames);
        // Registered as "About" in the same way. The dialog shows the full application name, with
        // the About text as its title.
        menu.add(new JMenuItem(new DefaultAction(model, "About") {
            @Override
            protected boolean perform(ActionEvent e) {
                JOptionPane.showMessageDialog(model.getApp().getMainFrame(), model.getRscString("Application.FullName"),
                        model.getRscString("About.text"), JOptionPane.INFORMATION_MESSAGE);
                return true;
            }
        }));
        return menu;
    }

    /**
     * @param items action names, "" for a separator, or components added as they are
     */
    public JToolBar createToolBar(Object[] items) {
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        for (Object item : items) {
            // The separator test comes first because "" is also a String.
            if ("".equals(item)) {
                bar.addSeparator();
            } else if (item instanceof String) {
                // The name must have a registered action. The button is named after it, so lookups
                // such as Model.getRscString(component, key) use that name.
                JButton button = bar.add(getAction((String) item));
                button.setName((String) item);
            } else {
                // Any other item must be a JComponent, or the cast throws ClassCastException.
                bar.add((JComponent) item);
            }
        }
        return bar;
    }

    /** @return an action of that name showing the supplied panel in a dialog */
    public Action getShowDialogAction(String name, Supplier<JComponent> panelSupplier) {
        // An action already registered under the name is returned as it is, and the supplier
        // passed here is then not used.
        Action action = getAction(name);
        if (action == null) {
            action = new DefaultAction(model, name) {
                @Override
                protected boolean perform(ActionEvent e) {
                    // The supplier is called on each use, so each opening can show a new panel.
                    // The result is true when the dialog closes with OK.
                    return WindowUtils.showDialog(this, panelSupplier.get());
                }
            };
        }
        return action;
    }
}
