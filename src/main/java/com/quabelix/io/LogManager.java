/*
 * Logs through one java.util.logging logger named com.quabelix. showError also reports the error
 * to the user in a dialog over the main frame.
 */
package com.quabelix.io;

import com.quabelix.model.Model;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class LogManager {

    private static final Logger LOGGER = Logger.getLogger("com.quabelix");

    private LogManager() {
    }

    public static void logInfo(String message) {
        LOGGER.info(message);
    }

    public static void logError(Throwable error) {
        // String.valueOf turns a null message into "null", so the record always has text.
        LOGGER.log(Level.SEVERE, String.valueOf(error.getMessage()), error);
    }

    /** Logs the error and shows its message to the user. */
    public static void showError(Model model, Throwable error) {
        logError(error);
        // invokeLater lets showError be called from any thread, such as a background task's error
        // handler. The dialog then opens on the event thread after the error is logged.
        SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(model.getApp().getMainFrame(),
                String.valueOf(error.getMessage()), model.getRscString("Error.title"), JOptionPane.ERROR_MESSAGE));
    }
}
