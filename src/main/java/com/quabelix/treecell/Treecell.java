/*
 * Starts the tree-view spreadsheet application on top of the inherited Application framework and
 * assembles its window parts. Its one user interface is a SheetPanel over the shared model, and
 * the accessors reach it through the inherited getUserInterface. The menu bar and the tool bar are
 * each built on first request and then cached in inherited fields. Building the menu bar
 * constructs the sheet, tree and view actions that the menus then name by string.
 */
package com.quabelix.treecell;

import com.quabelix.actions.PropertyAction;
import com.quabelix.actions.QuickAction;
import com.quabelix.treecell.actions.ChangeColumnsAction;
import com.quabelix.treecell.actions.CollapseNodeAction;
import com.quabelix.treecell.actions.ColorNumbersAction;
import com.quabelix.treecell.actions.ExpandNodeAction;
import com.quabelix.treecell.actions.OpenSheetAction;
import com.quabelix.treecell.actions.PasteSheetAction;
import com.quabelix.treecell.actions.SaveSheetAction;
import com.quabelix.treecell.actions.ShowGraphAction;
import com.quabelix.treecell.actions.ShowNumbersStatsAction;
import com.quabelix.treecell.actions.SubColumnStatsAction;
import com.quabelix.treecell.panels.SheetPanel;
import com.quabelix.treecell.settings.TableSettingsGroup;
import com.quabelix.ui.Application;
import com.quabelix.ui.ApplicationActions;
import com.quabelix.ui.UIUtils;
import com.quabelix.ui.components.AdvancedTextField;
import com.quabelix.util.CollectionUtils;

import java.awt.event.ActionEvent;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Treecell is a spreadsheet viewer and editor with tree view
 */
public final class Treecell extends Application {

    /**
     * Sets the inherited isPro flag; the menus and tool bar are left to be built on first request.
     */
    public Treecell() {
        isPro = true;
    }

    /**
     *
     * @return the tree panel with the columns
     */
    protected final JPanel createUserInterface() {
        // Builds a fresh SheetPanel over the application model on each call; getTreePanel later
        // reads whichever panel the inherited getUserInterface holds.
        return new SheetPanel(getModel());
    }

    /**
     * Returns the sheet panel containing the tree
     *
     * @return the panel containing the tree of numbers
     */
    public final SheetPanel getTreePanel() {
        // Calls the inherited getUserInterface, not the override below, so the two methods do not
        // recurse into each other; the cast relies on createUserInterface returning a SheetPanel.
        return (SheetPanel) super.getUserInterface();
    }

    /**
     * Returns the menu bar of the application
     *
     * @return the menu bar of the application
     */
    public final JMenuBar getMenuBar() {
        if (menuBar == null) {
            // The menus below refer to actions only by name, so each action is constructed here
            // first against the model, and the objects are not kept. Each boolean pair constructs
            // two variants of the same action class, one per flag value.
            new PropertyAction(getModel(), "HideMenu");
            new PropertyAction(getModel(), "HideToolBar");
            new PropertyAction(getModel(), "WindowFitView");
            new PropertyAction(getModel(), "Window.AlwaysOnTop");
            new ColorNumbersAction(getModel());
            new OpenSheetAction(getModel());
            // OpenSQLSheet and CloseSheet need no class of their own: each is a named QuickAction
            // bound to a method of the sheet panel.
            new QuickAction(getModel(), "OpenSQLSheet", getTreePanel()::selectSheet);
            new SaveSheetAction(getModel(), false);
            new SaveSheetAction(getModel(), true);
            new PasteSheetAction(getModel());
            new QuickAction(getModel(), "CloseSheet", getTreePanel()::closeSheet);
            new ExpandNodeAction(getModel(), true);
            new ExpandNodeAction(getModel(), false);
            new CollapseNodeAction(getModel(), true);
            new CollapseNodeAction(getModel(), false);
            new ChangeColumnsAction(getModel());
            new ShowNumbersStatsAction(getModel());
            new SubColumnStatsAction(getModel());
            new ShowGraphAction(getModel(), false);
            new ShowGraphAction(getModel(), true);
            // The supplier puts off building the settings group until the dialog action asks for
            // it; the tool bar also names this Settings action.
            getModel().getActionContext().getShowDialogAction("Settings", () -> new TableSettingsGroup(getModel()));
            ApplicationActions actionContext = getModel().getActionContext();
            menuBar = new JMenuBar();
            // File menu
            JMenu fileMenu = actionContext.createFileMenu(new String[] {"OpenSheet", "OpenSQLSheet", "SaveSheet", "SaveAsSheet", "PasteSheet", "CloseSheet"});
            menuBar.add(fileMenu);
            // Table menu
            JMenu treeMenu = actionContext.createMenu("Table", new String[] {"ExpandNode", "CollapseNode", "ExpandSelected", "CollapseAllButSelected", "", "ChangeColumns", "ShowNumbersStats", "SubColumnStats", "ShowGraph", 
                    "Show2LevelGraph"});
            menuBar.add(treeMenu);
            // View menu
            JMenu viewMenu = actionContext.createMenu("View", UIUtils.IS_MAC_OS ? new String[] {"HideToolBar", "WindowFitView", "Window.AlwaysOnTop", "ColorNumbers"} : 
                    new String[] {"HideMenu", "HideToolBar", "WindowFitView", "Window.AlwaysOnTop", "ColorNumbers"});
            // On macOS the View list above leaves out HideMenu, while other platforms get all five
            // entries.
            menuBar.add(viewMenu);
            // Help menu
            JMenu helpMenu = actionContext.createHelpMenu(new String[0]);
            menuBar.add(helpMenu);
        }
        return menuBar;
    }

    /**
     * Returns the tool bar of the application
     *
     * @return the tool bar of the application
     */
    public final JToolBar getToolBar() {
        if (toolBar == null) {
            AdvancedTextField filterField = new AdvancedTextField(getModel(), "TableFilter");
            // Filters with the field's whole current text each time the field fires an action
            // event.
            filterField.addActionListener((ActionEvent e) -> {
                getTreePanel().filter(filterField.getText());
            });
            // The array mixes action names with a ready-made component, the filter field.
            toolBar = getModel().getActionContext().createToolBar(new Object[] {"OpenSheet", "", "ExpandSelected", "CollapseAllButSelected", filterField, "Settings"});
        }
        return toolBar;
    }


    /**
     *
     * @return the parameter names
     */
    @Override
    public final String[] getParameterNames() {
        // Appends File, SortColumns and ShowHeader after the inherited parameter names.
        return CollectionUtils.addToArray(super.getParameterNames(), new String[] {"File", "SortColumns", "ShowHeader"});
    }

    /**
     *
     * @param parameters the command line arguments
     */
    public static void main(String[] parameters) {
        startUpApplication(parameters);
    }

    /**
     * Returns the sheet panel containing the tree
     *
     * @return the panel containing the sheets
     */
    @Override
    public final JPanel getUserInterface() {
        // Same panel as getTreePanel, typed as JPanel to match the inherited signature.
        return getTreePanel();
    }
}
