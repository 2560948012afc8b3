/*
 * Stand-in for the office desktop transfer handler, which no registry serves: copies the selected
 * table cells as tab-separated text, and hands file drops on to the window's own handler.
 */
package org.joeffice.desktop.ui;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

public class OfficeTransferHandler extends TransferHandler {

    @Override
    public int getSourceActions(JComponent c) {
        return COPY;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        JTable table = (JTable) c;
        StringBuilder text = new StringBuilder();
        for (int row : table.getSelectedRows()) {
            int[] columns = table.getSelectedColumns();
            for (int i = 0; i < columns.length; i++) {
                Component cell = table.prepareRenderer(table.getCellRenderer(row, columns[i]), row, columns[i]);
                text.append(cell instanceof JLabel ? ((JLabel) cell).getText() : "").append(i < columns.length - 1 ? "\t" : "\n");
            }
        }
        return new StringSelection(text.toString());
    }

    @Override
    public boolean canImport(TransferSupport support) {
        return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor) && windowHandler(support) != null;
    }

    @Override
    public boolean importData(TransferSupport support) {
        return canImport(support) && windowHandler(support).importData(support);
    }

    private static TransferHandler windowHandler(TransferSupport support) {
        JFrame frame = (JFrame) SwingUtilities.getAncestorOfClass(JFrame.class, support.getComponent());
        return frame == null ? null : frame.getTransferHandler();
    }
}
