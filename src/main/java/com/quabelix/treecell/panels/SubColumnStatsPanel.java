/*
 * Shows statistics for a numeric column, grouped by the tree below the row currently selected in
 * the application's sheet panel, and lets the user drill down and back up. Loading reads the sheet
 * and the selected row values into the shared path list. showStats then builds the column's tree,
 * finds the node at the path and fills the table with one NumberStats per child node.
 * Double-clicking a row appends its name to the path, the up action removes the last name, and
 * both redisplay through showStats.
 */
package com.quabelix.treecell.panels;

import com.quabelix.actions.DefaultAction;
import com.quabelix.model.Model;
import com.quabelix.model.Node;
import com.quabelix.model.NumberStats;
import com.quabelix.treecell.Treecell;
import com.quabelix.treecell.TreeSheet;
import com.quabelix.treecell.table.StatsTable;
import com.quabelix.ui.EventUtils;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Panel displaying some stats and compositions of the elements 
 * in a column, based on the selected item.
 */
public final class SubColumnStatsPanel extends JPanel {

	private Model model;
	private TreeSheet treeSheet;
	private Node<Double> selectedNode;
	/**
	 * Node names from the selected row downward; the first entry is skipped when looking up the
	 * sub node, and the up action never removes the last remaining entry.
	 */
	private List<String> path = new ArrayList<>();
	private JComboBox<String> columnCombo;
	private JLabel pathLabel;
	private StatsTable statsTable;

	public SubColumnStatsPanel(Model model) {
		this.model = model;
		setName("SubColumnStatsPanel");
		
		JLabel columnLabel = new JLabel(model.getRscString(this, "SelectColumn"));
		columnCombo = new JComboBox<>();
		JButton navigateTable = new JButton(new NavigateTableUpAction(model));
		navigateTable.setHideActionText(true);
		pathLabel = new JLabel();
		String[] statsHeadings = model.getRscString("SubColumnStats.Columns").split(",");
		statsTable = new StatsTable(statsHeadings);
		
		// This must run after statsTable exists, since it shows the first stats and attaches the
		// double-click listener to the table.
		loadColumnChoices();

		setLayout(new MigLayout());
		add(columnLabel, "split 3");
		add(columnCombo);
		add(navigateTable, "wrap");
		add(pathLabel, "span, wrap");
		add(statsTable.createScrollPane(), "grow, push, wrap");
	}

	private void loadColumnChoices() {
		SheetPanel sheetPanel = ((Treecell) model.getApp()).getTreePanel();
		treeSheet = sheetPanel.getSheet();
		List<String> columnNames = treeSheet.getNumericColumns();
		for (String columnName : columnNames) {
			((DefaultComboBoxModel<String>) columnCombo.getModel()).addElement(columnName);
		}
		// The remembered column is reused only if it is still a numeric column; otherwise the
		// first one is chosen. The combo box shows the chosen column.
		String currentColumnName = model.getParamOrDefault("StatsColumnName", columnCombo.getItemAt(0));
		if (!columnNames.contains(currentColumnName)) {
			currentColumnName = columnCombo.getItemAt(0); // First choice
		}
		columnCombo.setSelectedItem(currentColumnName);
		// The selected row's values become the starting drill-down path.
		path = sheetPanel.getSelectedRowValues();
		showStats(currentColumnName);
		EventUtils.onSelect(columnCombo, this::showStats);
		// Double-clicking a row appends its name to the path and redisplays the same column one
		// level deeper.
		EventUtils.onDoubleClick(statsTable, e -> {
			NumberStats stats = statsTable.getSelectedElement();
			String newElement = stats.getName();
			path.add(newElement);
			showStats((String) columnCombo.getSelectedItem());
		});
	}

	public final void showStats(String columnName) {
		// The column is remembered so the panel reopens on it next time.
		model.setParam("StatsColumnName", columnName);
		String pathString = path.stream().collect(Collectors.joining(" > "));
		pathLabel.setText(pathString);
		selectedNode = treeSheet.buildTree(columnName);
		// The path's first entry is dropped before searching, so A > B > C looks up B then C below
		// the built node. The Optional is read with get, so the path must exist in the tree.
		Node<Double> subNode = selectedNode.findSubNode(path.subList(1, path.size())).get();
		List<NumberStats> statsList = buildStats(subNode);
		statsTable.getTableModel().setElements(statsList);
	}

	/**
	 * Create the stats to be displayed as NumberStats with numbers and
	 * the sub lists of elements in case of nodes as sub NumberStats.
	 */
	private static List<NumberStats> buildStats(Node<Double> selectedNode) {
		List<NumberStats> statsList = new ArrayList<>();
		NumberStats mainStats = new NumberStats();
		List<?> elements = selectedNode.getElements();
		double total = 0d;
		// Direct Double elements feed mainStats and the total. Each child node gets its own
		// NumberStats, named after the node and built from its sub elements, and only these go
		// into the returned list.
		for (Object object : elements) {
			if (object instanceof Double) {
				mainStats.addNumber((Double) object);
				total += (Double) object;
			} else {
				Node<Double> node = (Node<Double>) object;
				NumberStats subStats = new NumberStats();
				subStats.setName(node.getName());
				node.getSubElements().stream().mapToDouble(Double::doubleValue).forEach(subStats::addNumber);
				statsList.add(subStats);
				total += subStats.getTotal();
			}
		}
		// Percentages are set only for a positive total, which also avoids dividing by zero. Sub
		// totals of 30 and 90 with no direct numbers give 25 and 75 percent.
		if (total > 0d) {
			for (NumberStats subStats : statsList) {
				int percent = (int) Math.round(subStats.getTotal() / total * 100);
				subStats.setPercentage(percent);
			}
		}
		return statsList;
	}

	/** Action to go up one level up in the path */
	final class NavigateTableUpAction extends DefaultAction {
		NavigateTableUpAction(Model model) {
			super(model, "NavigateTableUp");
		}

		@Override
		protected final boolean perform(ActionEvent e) throws Exception {
			// With one or no path entries there is no level above, so the action does nothing and
			// returns false.
			if (path.size() <= 1) {
				return false;
			} else {
				path.remove(path.size() - 1);
				showStats((String) columnCombo.getSelectedItem());
				return true;
			}
		}
	}
}
