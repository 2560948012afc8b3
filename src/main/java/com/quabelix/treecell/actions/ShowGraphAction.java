/*
 * Shows a dialog graphing the tree built from the tree panel's sheet for one chosen column.
 * perform fills a combo box with the sheet's columns without negatives, preselecting the stored
 * "StatsColumnName" when present. It then builds and name-sorts the tree and creates the Graph
 * with the selected row values and the stored chart type. The toolbar's type, navigate-up and
 * screenshot actions share that same Graph, and choosing another column rebuilds the tree and
 * replaces the graph data.
 */
package com.quabelix.treecell.actions;

import com.quabelix.actions.DefaultAction;
import com.quabelix.model.Model;
import com.quabelix.model.Node;
import com.quabelix.treecell.Treecell;
import com.quabelix.treecell.TreeSheet;
import com.quabelix.treecell.panels.SheetPanel;
import com.quabelix.ui.EventUtils;
import com.quabelix.ui.WindowUtils;
import com.quabelix.ui.components.ComponentFactory;
import com.quabelix.ui.components.graph.ChangeGraphTypeAction;
import com.quabelix.ui.components.graph.ChartType;
import com.quabelix.ui.components.graph.Graph;
import com.quabelix.ui.components.graph.GraphScreenshotAction;
import com.quabelix.ui.components.graph.NavigateGraphUpAction;
import com.quabelix.util.CollectionUtils;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public final class ShowGraphAction extends DefaultAction {

	/**
	 * Created anew on each perform; null when the sheet has no such columns.
	 */
	private JComboBox<String> columnBox;
	/**
	 * Set in perform before createToolbar, whose actions all take it.
	 */
	private Graph graph;
	/**
	 * Adds the percentage and next chart types to the dropdown and is passed on to the Graph.
	 */
	private boolean twoLevel;

	public ShowGraphAction(Model model, boolean twoLevel) {
		super(model, twoLevel ? "Show2LevelGraph" : "ShowGraph");
		this.twoLevel = twoLevel;
	}

	@Override
	protected boolean perform(ActionEvent e) throws Exception {
		TreeSheet treeSheet = ((Treecell) getModel().getApp()).getTreePanel().getSheet();
		List<String> headers = treeSheet.getColumnsWithoutNegatives();
		columnBox = headers.isEmpty() ? null : new JComboBox<>();
		if (columnBox != null) {
			for (String header : headers) {
				((DefaultComboBoxModel<String>) columnBox.getModel()).addElement(header);
			}
			String preferredColumn = getModel().getParam("StatsColumnName");
			if (headers.contains(preferredColumn)) {
				columnBox.setSelectedItem(preferredColumn);
			}
			// Later selections go to updateGraphData, which reuses the graph field instead of
			// opening a new dialog.
			EventUtils.onSelect(columnBox, item -> updateGraphData(item));
		}

		// Init data; without a number column the tree holds no values
		String columnName = columnBox == null ? null : (String) columnBox.getSelectedItem();
		SheetPanel sheetPanel = ((Treecell) getModel().getApp()).getTreePanel();
		Node<Double> root = sheetPanel.getSheet().buildTree(columnName);
		// Sorted by name with String.compareTo, so the order is case-sensitive, e.g. "Zeta" comes
		// before "alpha".
		root.sortNode((node1, node2) -> node1.getName().compareTo(node2.getName()), true);
		List<String> selectedValues = sheetPanel.getSelectedRowValues();
		// Falls back to VERTICAL_BAR when no type is stored; the stored name must match a
		// ChartType constant for valueOf.
		String graphType = getModel().getParamOrDefault("StatsGraphType", ChartType.VERTICAL_BAR.name());

		graph = new Graph(selectedValues, root, twoLevel, ChartType.valueOf(graphType));
		// Must follow the Graph construction, since each toolbar action takes the graph field.
		JToolBar toolBar = createToolbar();

		JPanel panel = new JPanel(new BorderLayout());
		panel.putClientProperty("Window.OKCancelButtons", Boolean.FALSE);
		panel.add(toolBar, BorderLayout.NORTH);
		panel.add(graph, BorderLayout.CENTER);
		// The dialog's result is ignored; perform returns true.
		WindowUtils.showDialog(this, panel);
		return true;
	}

	private JToolBar createToolbar() {
		JToolBar toolbar = new JToolBar();
		toolbar.setLayout(new FlowLayout(FlowLayout.LEADING));
		toolbar.setFloatable(false);
		toolbar.setBorderPainted(true);
		toolbar.setRollover(false);
		JLabel columnLabel = new JLabel(getModel().getRscString("ShowGraph.NumberColumn.text"));
		// Same key that perform reads for the initial chart type.
		String paramName = "StatsGraphType";
		ChangeGraphTypeAction verticalBarAction = new ChangeGraphTypeAction(getModel(), graph, paramName, ChartType.VERTICAL_BAR);
		ChangeGraphTypeAction horizontalBarAction = new ChangeGraphTypeAction(getModel(), graph, paramName, ChartType.HORIZONTAL_BAR);
		ChangeGraphTypeAction discAction = new ChangeGraphTypeAction(getModel(), graph, paramName, ChartType.DISC);
		ChangeGraphTypeAction verticalPercentageAction = new ChangeGraphTypeAction(getModel(), graph, paramName, ChartType.VERTICAL_PERCENTAGE);
		ChangeGraphTypeAction verticalNextAction = new ChangeGraphTypeAction(getModel(), graph, paramName, ChartType.VERTICAL_NEXT);
		// Dropdown order: vertical bar, horizontal bar, then for two-level graphs vertical
		// percentage and vertical next, with disc last.
		List<Action> dropdownActions = CollectionUtils.toList(new Action[] { verticalBarAction, horizontalBarAction });
		if (twoLevel) {
			dropdownActions.add(verticalPercentageAction);
			dropdownActions.add(verticalNextAction);
		}
		dropdownActions.add(discAction);
		JComponent button = ComponentFactory.createButtonWithDropdown(dropdownActions);
		NavigateGraphUpAction navigateUpAction = new NavigateGraphUpAction(getModel(), graph);
		GraphScreenshotAction screenshotAction = new GraphScreenshotAction(getModel(), graph);
		toolbar.add(columnLabel);
		if (columnBox != null) {
			toolbar.add(columnBox);
		}
		toolbar.add(button);
		toolbar.add(navigateUpAction);
		toolbar.add(screenshotAction);
		return toolbar;
	}

	private void updateGraphData(String columnName) {
		// Rebuilds from the current sheet without the name sort applied in perform.
		Node<Double> root = ((Treecell) getModel().getApp()).getTreePanel().getSheet().buildTree(columnName);
		graph.setData(root);
	}

}
