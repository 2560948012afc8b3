/*
 * Modal dialogs around a panel, set up from the panel's Window.* client properties.
 */
package com.quabelix.ui;

import com.quabelix.actions.DefaultAction;
import com.quabelix.model.Model;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialogs are modal and owned by the main frame, so showDialog returns only after the dialog
 * closes.
 */
public final class WindowUtils {

    private WindowUtils() {
    }

    /** Shows the panel titled by the action. */
    public static boolean showDialog(DefaultAction action, JComponent panel) {
        // A title already set on the panel is kept. Otherwise the action's text is stored on the
        // panel and reused on later openings.
        if (panel.getClientProperty("Window.Title") == null) {
            panel.putClientProperty("Window.Title", action.getValue(Action.NAME));
        }
        return showDialog(action.getModel(), panel);
    }

    /**
     * Shows the panel in a modal dialog, with OK and Cancel buttons unless Window.OKCancelButtons
     * is false.
     *
     * @return true when closed with OK
     */
    public static boolean showDialog(Model model, JComponent panel) {
        Object title = panel.getClientProperty("Window.Title");
        if (title == null) {
            // Falls back to the resources. With no property and no resource, the title is empty.
            title = model.getRscString(panel.getName() + ".Window.Title");
        }
        // String.valueOf is used because the client property can hold any object.
        JDialog dialog = new JDialog(model.getApp().getMainFrame(), String.valueOf(title), true);
        dialog.getContentPane().add(panel, BorderLayout.CENTER);
        // A one-element array lets the OK listener set the result, which is read after the modal
        // dialog closes.
        boolean[] ok = {false};
        // Only an explicit Boolean.FALSE hides the buttons. Without them the method always returns
        // false.
        if (!Boolean.FALSE.equals(panel.getClientProperty("Window.OKCancelButtons"))) {
            JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
            JButton okButton = new JButton(model.getRscString("OK.text"));
            okButton.addActionListener(e -> {
                ok[0] = true;
                dialog.dispose();
            });
            JButton cancelButton = new JButton(model.getRscString("Cancel.text"));
            cancelButton.addActionListener(e -> dialog.dispose());
            buttons.add(okButton);
            buttons.add(cancelButton);
            dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
            // Pressing Enter triggers OK.
            dialog.getRootPane().setDefaultButton(okButton);
        }
        // The listener is added before setVisible, so the windowOpened event is not missed.
        focusDefaultOnOpen(dialog, panel);
        dialog.pack();
        dialog.setLocationRelativeTo(model.getApp().getMainFrame());
        // Blocks here until the modal dialog is disposed.
        dialog.setVisible(true);
        return ok[0];
    }

    /** Focuses the panel's Window.DefaultFocus component, if it names one, when the window opens. */
    static void focusDefaultOnOpen(Window window, JComponent panel) {
        Object focus = panel.getClientProperty("Window.DefaultFocus");
        // Only a JComponent value is focused; any other value is ignored.
        if (focus instanceof JComponent) {
            window.addWindowListener(new WindowAdapter() {
                @Override
                public void windowOpened(WindowEvent e) {
                    ((JComponent) focus).requestFocusInWindow();
                }
            });
        }
    }

    /**
     * Window has no setTitle, so Frame and Dialog are handled separately, and other windows are
     * left unchanged.
     */
    public static void setTitle(Window window, String title) {
        if (window instanceof Frame) {
            ((Frame) window).setTitle(title);
        } else if (window instanceof Dialog) {
            ((Dialog) window).setTitle(title);
        }
    }
}
