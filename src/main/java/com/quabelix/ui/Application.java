/*
 * Base of the program: reads the command-line params over the ones kept from the last run, builds
 * the main frame from the menu bar, tool bar and user interface, and shows it.
 */
package com.quabelix.ui;

import com.quabelix.model.Model;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * Subclasses supply the user interface, menu bar and tool bar. Their getMenuBar and getToolBar
 * must also set the menuBar and toolBar fields, because applyParams reads those fields directly.
 */
public abstract class Application {

    protected boolean isPro;
    protected JMenuBar menuBar;
    protected JToolBar toolBar;
    private Model model;
    private JFrame mainFrame;
    private JPanel userInterface;

    /**
     * Starts the main class that calls this method, with Name=value parameters.
     */
    public static void startUpApplication(String[] parameters) {
        // Finds the class that called startUpApplication, so a subclass's main just passes its
        // arguments. That class needs an accessible no-argument constructor.
        Class<?> mainClass = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
        // Creating and starting the application happen on the event thread.
        SwingUtilities.invokeLater(() -> {
            try {
                Application app = (Application) mainClass.getDeclaredConstructor().newInstance();
                app.start(parameters);
            } catch (ReflectiveOperationException ex) {
                // A failed construction is rethrown unchecked on the event thread.
                throw new IllegalStateException(ex);
            }
        });
    }

    private void start(String[] parameters) {
        // For example, a class MyEditor keeps its params in .myeditor/settings.properties under
        // the user's home directory.
        File settingsFile = new File(System.getProperty("user.home"), "." + getClass().getSimpleName().toLowerCase() + "/settings.properties");
        // The model loads the saved params first, so the command-line values set next override
        // them and are saved in turn.
        model = new Model(this, settingsFile);
        String[] names = getParameterNames();
        for (String parameter : parameters) {
            for (String name : names) {
                // Only names from getParameterNames are taken. "HideMenu=true" sets HideMenu to
                // "true", while unknown names or a name without "=" are ignored.
                if (parameter.startsWith(name + "=")) {
                    model.setParam(name, parameter.substring(name.length() + 1));
                }
            }
        }
        // The model must exist first, because the frame title comes from its resources.
        mainFrame = new JFrame(model.getRscString("Application.FullName"));
        mainFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        mainFrame.setJMenuBar(getMenuBar());
        mainFrame.getContentPane().add(getToolBar(), BorderLayout.NORTH);
        mainFrame.getContentPane().add(getUserInterface(), BorderLayout.CENTER);
        // A Window.Title client property on the user interface replaces the title from the
        // resources.
        Object title = getUserInterface().getClientProperty("Window.Title");
        if (title != null) {
            mainFrame.setTitle(title.toString());
        }
        // Applies the initial state once, then again on each change of the three params below.
        applyParams();
        for (String name : new String[] {"HideMenu", "HideToolBar", "Window.AlwaysOnTop"}) {
            model.getChangeListener().addPropertyChangeListener(name, e -> applyParams());
        }
        mainFrame.pack();
        // Unless WindowFitView is true, the packed size is raised to at least 800 by 600.
        if (!model.getBoolParam("WindowFitView")) {
            mainFrame.setSize(Math.max(mainFrame.getWidth(), 800), Math.max(mainFrame.getHeight(), 600));
        }
        // Passing null centres the frame on the screen.
        mainFrame.setLocationRelativeTo(null);
        WindowUtils.focusDefaultOnOpen(mainFrame, getUserInterface());
        mainFrame.setVisible(true);
    }

    private void applyParams() {
        menuBar.setVisible(!model.getBoolParam("HideMenu"));
        toolBar.setVisible(!model.getBoolParam("HideToolBar"));
        mainFrame.setAlwaysOnTop(model.getBoolParam("Window.AlwaysOnTop"));
    }

    protected abstract JPanel createUserInterface();

    /**
     * Created once and cached, because start asks for it several times and must get the same
     * panel.
     */
    public JPanel getUserInterface() {
        if (userInterface == null) {
            userInterface = createUserInterface();
        }
        return userInterface;
    }

    public abstract JMenuBar getMenuBar();

    public abstract JToolBar getToolBar();

    public Model getModel() {
        return model;
    }

    /** @return the names of the params read from the command line */
    public String[] getParameterNames() {
        // Subclasses can override this to accept more command-line params.
        return new String[] {"HideMenu", "HideToolBar", "WindowFitView", "Window.AlwaysOnTop", "Window.Transparent"};
    }

    public JFrame getMainFrame() {
        return mainFrame;
    }
}
