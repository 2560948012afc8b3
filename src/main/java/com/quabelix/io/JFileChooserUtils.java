/*
 * Shows Swing file choosers over the main frame, filtered to the given extensions. showSaveDialog
 * builds on showFileChooser and makes sure the saved name ends with one of those extensions.
 */
package com.quabelix.io;

import com.quabelix.model.Model;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

public final class JFileChooserUtils {

    private JFileChooserUtils() {
    }

    /**
     * @return the chooser with the chosen file, or null when cancelled
     */
    public static JFileChooser showFileChooser(Model model, boolean open, boolean multiSelection, String[] extensions,
            String description, File directory) {
        JFileChooser chooser = new JFileChooser(directory);
        chooser.setMultiSelectionEnabled(multiSelection);
        // FileNameExtensionFilter takes extensions without the dot, such as "csv". It throws
        // IllegalArgumentException when the array is empty.
        chooser.setFileFilter(new FileNameExtensionFilter(description, extensions));
        int answer = open ? chooser.showOpenDialog(model.getApp().getMainFrame())
                : chooser.showSaveDialog(model.getApp().getMainFrame());
        // Cancel, close and error answers all give null, so callers only need to test for null.
        return answer == JFileChooser.APPROVE_OPTION ? chooser : null;
    }

    /**
     * @return the chosen file, with the first extension added when it has none of them, or null
     */
    public static File showSaveDialog(Model model, String[] extensions, String description, File directory) {
        JFileChooser chooser = showFileChooser(model, false, false, extensions, description, directory);
        if (chooser == null) {
            return null;
        }
        File file = chooser.getSelectedFile();
        for (String extension : extensions) {
            // Only the file name is lower-cased, so extensions must be given in lower case. For
            // example, with {"csv","txt"}, "Data.CSV" is kept as it is.
            if (file.getName().toLowerCase().endsWith("." + extension)) {
                return file;
            }
        }
        // With {"csv","txt"}, "report" becomes "report.csv" and "report.xls" becomes
        // "report.xls.csv".
        return new File(file.getPath() + "." + extensions[0]);
    }
}
