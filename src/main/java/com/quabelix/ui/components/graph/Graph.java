/*
 * A chart of the sub nodes of a node of numbers: the total of each sub node as a bar or a slice
 * and, for two levels, the totals of the nodes below each bar. A click on a bar shows its node.
 */
package com.quabelix.ui.components.graph;

import com.quabelix.model.Node;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;

public class Graph extends JComponent {

    /**
     * Bars, slices and parts take these colors by index, cycling after eight.
     */
    private static final Color[] COLORS = {new Color(0x4E79A7), new Color(0xF28E2B), new Color(0x59A14F),
        new Color(0xE15759), new Color(0x76B7B2), new Color(0xEDC948), new Color(0xB07AA1), new Color(0x9C755F)};

    /**
     * Copied, so navigation never changes the caller's list; the first name is only drawn, since
     * lookups start at index 1.
     */
    private final List<String> path;
    private final boolean twoLevel;
    private Node<?> root;
    private ChartType chartType;
    /**
     * Hit areas rebuilt on each paint; index i matches sub node i of the shown node, so clicks
     * test what was last painted.
     */
    private final List<Rectangle> bars = new ArrayList<>();

    /**
     * @param path the names from the root down to the node shown; the first one names the root
     */
    public Graph(List<String> path, Node<?> root, boolean twoLevel, ChartType chartType) {
        this.path = new ArrayList<>(path);
        this.root = root;
        this.twoLevel = twoLevel;
        this.chartType = chartType;
        setPreferredSize(new Dimension(600, 400));
        setOpaque(true);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                List<? extends Node<?>> subNodes = getShownNode().getSubNodes();
                for (int i = 0; i < bars.size(); i++) {
                    // Only a sub node that has sub nodes of its own can be opened, because a node
                    // without them would show an empty chart.
                    if (bars.get(i).contains(e.getPoint()) && !subNodes.get(i).getSubNodes().isEmpty()) {
                        // Appending the name moves the view one level down; the repaint rebuilds
                        // the bars for the new node.
                        Graph.this.path.add(subNodes.get(i).getName());
                        repaint();
                    }
                }
            }
        });
    }

    public void setData(Node<?> newRoot) {
        // The path is kept; getShownNode cuts it back if the new tree lacks part of it.
        root = newRoot;
        repaint();
    }

    public void setChartType(ChartType type) {
        chartType = type;
        repaint();
    }

    public ChartType getChartType() {
        return chartType;
    }

    /** @return false when the root is shown already */
    public boolean navigateUp() {
        // Trimming the path first makes the size check count only levels that still exist: with
        // path [R, a, b] where b is gone, the path becomes [R, a] and this call then removes a.
        getShownNode();
        if (path.size() <= 1) {
            return false;
        }
        path.remove(path.size() - 1);
        repaint();
        return true;
    }

    /** @return the deepest node of the path found in the tree; the path is cut there */
    public Node<?> getShownNode() {
        Node<?> node = root;
        // Follows the names from the root; example: with path [R, a, b], where a has sub nodes and
        // b has none, the path is cut to [R, a] and a is returned.
        for (int i = 1; i < path.size(); i++) {
            Node<?> subNode = node.getSubNode(path.get(i), false);
            if (subNode == null || subNode.getSubNodes().isEmpty()) {
                // Clearing the sub list shortens the path in place, so later paints and clicks use
                // the cut path.
                path.subList(i, path.size()).clear();
                break;
            }
            node = subNode;
        }
        return node;
    }

    private static double total(Node<?> node) {
        // Sums the sub elements of the node as doubles; each must be a Number, and a node with
        // none totals 0.
        return node.getSubElements().stream().mapToDouble(value -> ((Number) value).doubleValue()).sum();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(Color.WHITE);
        g2.fillRect(0, 0, getWidth(), getHeight());
        // Cleared before anything is drawn, so a node without sub nodes leaves no hit areas and
        // clicks do nothing.
        bars.clear();
        List<? extends Node<?>> subNodes = getShownNode().getSubNodes();
        g2.setColor(Color.BLACK);
        g2.drawString(String.join(" > ", path), 10, 15);
        if (subNodes.isEmpty()) {
            return;
        }
        double[] totals = subNodes.stream().mapToDouble(Graph::total).toArray();
        // Clamping at 0 gives all-negative totals a max of 0, which makes every bar length 0;
        // getAsDouble cannot fail since the list is not empty here.
        double max = Math.max(0, Arrays.stream(totals).max().getAsDouble());
        double sum = Arrays.stream(totals).sum();
        // Leaves 10 pixels on each side, 25 at the top for the path line and 25 at the bottom for
        // the bar names.
        int width = getWidth() - 20;
        int height = getHeight() - 50;
        int count = subNodes.size();
        if (chartType == ChartType.DISC) {
            int size = Math.min(width, height);
            // Slices start at 90 degrees, the top, and run counterclockwise; example: totals 1 and
            // 3 give a sum of 4 and arcs of 90 and 270 degrees.
            double angle = 90;
            for (int i = 0; i < count; i++) {
                double arc = sum <= 0 ? 0 : 360 * totals[i] / sum;
                g2.setColor(COLORS[i % COLORS.length]);
                g2.fillArc(10, 25, size, size, (int) Math.round(angle), (int) Math.round(arc));
                g2.drawString(subNodes.get(i).getName(), size + 20, 40 + i * 15);
                // For the disc the hit areas are the 15-pixel legend rows beside it, one per
                // slice.
                bars.add(new Rectangle(size + 20, 28 + i * 15, width - size, 15));
                angle += arc;
            }
            return;
        }
        // Every type other than DISC and HORIZONTAL_BAR draws vertical bars.
        boolean horizontal = chartType == ChartType.HORIZONTAL_BAR;
        // Example: a width of 580 and 4 sub nodes give slots of 145 pixels, each bar 141 wide with
        // a 4-pixel gap.
        int slot = (horizontal ? height : width) / count;
        for (int i = 0; i < count; i++) {
            Node<?> subNode = subNodes.get(i);
            double value = totals[i];
            // Lengths scale to the largest total; horizontal bars keep 100 pixels for names,
            // vertical ones 15; example: 335 pixels, value 50 and max 200 give 83.
            int length = max <= 0 ? 0 : (int) ((horizontal ? width - 100 : height - 15) * value / max);
            Rectangle bar = horizontal ? new Rectangle(110, 25 + i * slot, length, slot - 4)
                : new Rectangle(10 + i * slot, 25 + height - 15 - length, slot - 4, length);
            bars.add(bar);
            List<? extends Node<?>> parts = subNode.getSubNodes();
            // Stacks the parts top down, each as its share of this bar's total over the full
            // height; example: 335 pixels, total 100 and parts 25 and 75 give 83 and 251.
            if (twoLevel && !parts.isEmpty() && chartType == ChartType.VERTICAL_PERCENTAGE) {
                int top = 25;
                for (int j = 0; j < parts.size(); j++) {
                    int part = value <= 0 ? 0 : (int) ((height - 15) * total(parts.get(j)) / value);
                    g2.setColor(COLORS[j % COLORS.length]);
                    g2.fillRect(bar.x, top, bar.width, part);
                    top += part;
                }
                // The hit area becomes the whole column, since the stack fills it regardless of
                // the bar's own length.
                bar.setBounds(bar.x, 25, bar.width, height - 15);
            } else if (twoLevel && !parts.isEmpty() && chartType == ChartType.VERTICAL_NEXT) {
                // Parts stand side by side within the bar's width, each at least 1 pixel wide, and
                // are scaled against the largest top-level total rather than their own bar's
                // total.
                int partWidth = Math.max(1, bar.width / parts.size());
                for (int j = 0; j < parts.size(); j++) {
                    int part = max <= 0 ? 0 : (int) ((height - 15) * total(parts.get(j)) / max);
                    g2.setColor(COLORS[j % COLORS.length]);
                    g2.fillRect(bar.x + j * partWidth, 25 + height - 15 - part, partWidth, part);
                }
            } else {
                // Also used when twoLevel is off or the sub node has no parts.
                g2.setColor(COLORS[i % COLORS.length]);
                g2.fill(bar);
            }
            g2.setColor(Color.BLACK);
            if (horizontal) {
                g2.drawString(subNode.getName(), 10, bar.y + bar.height / 2 + 5);
            } else {
                // Vertical bar names sit on the bottom margin, under the bar's left edge.
                g2.drawString(subNode.getName(), bar.x, 25 + height);
            }
        }
    }
}
