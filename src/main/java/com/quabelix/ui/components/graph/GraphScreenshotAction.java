/*
 * Asks for a PNG file, paints the graph at its current size into an RGB image and writes it there;
 * the action's result tells whether a file was chosen and written.
 */
package com.quabelix.ui.components.graph;

import com.quabelix.actions.DefaultAction;
import com.quabelix.io.JFileChooserUtils;
import com.quabelix.model.Model;

import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Saves an image of the graph. */
public class GraphScreenshotAction extends DefaultAction {

    private final Graph graph;

    public GraphScreenshotAction(Model model, Graph graph) {
        super(model, "GraphScreenshot");
        this.graph = graph;
    }

    @Override
    protected boolean perform(ActionEvent e) throws Exception {
        File file = JFileChooserUtils.showSaveDialog(getModel(), new String[] {"png"}, "PNG", null);
        // A null file means the dialog was cancelled, so nothing is written.
        if (file == null) {
            return false;
        }
        // BufferedImage rejects a zero width or height, so each is at least 1 for a graph not yet
        // laid out.
        BufferedImage image = new BufferedImage(Math.max(1, graph.getWidth()), Math.max(1, graph.getHeight()), BufferedImage.TYPE_INT_RGB);
        graph.paint(image.getGraphics());
        // ImageIO.write returns false when no writer for the format is found.
        return ImageIO.write(image, "png", file);
    }
}
