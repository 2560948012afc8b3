package com.quabelix.io;

import com.quabelix.util.StringUtils;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.List;

import javax.swing.TransferHandler;

public final class TransferableUtils {

    /** Work done with a dropped file. */
    public interface FileHandler {
        void handle(Object file) throws Exception;
    }

    private TransferableUtils() {
    }

    /** @return the text on the clipboard, or null */
    public static String getStringClipboardContent() {
        try {
            return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * @param multipleFiles whether each dropped file is handled, else the first one alone
     * @return a handler of dropped files that end with one of the extensions
     */
    public static TransferHandler createFileTransferHandler(FileHandler handler, boolean multipleFiles, String[] extensions) {
        return new TransferHandler() {
            @Override
            public boolean canImport(TransferSupport support) {
                return support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
            }

            @Override
            public boolean importData(TransferSupport support) {
                try {
                    boolean handled = false;
                    for (Object file : (List<?>) support.getTransferable().getTransferData(DataFlavor.javaFileListFlavor)) {
                        String name = ((File) file).getName().toLowerCase();
                        if (StringUtils.endsWithAny(name, extensions) && (multipleFiles || !handled)) {
                            handler.handle(file);
                            handled = true;
                        }
                    }
                    return handled;
                } catch (Exception ex) {
                    LogManager.logError(ex);
                    return false;
                }
            }
        };
    }
}
