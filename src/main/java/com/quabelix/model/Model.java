/*
 * The application's state: string params kept in a settings file, change listeners fired on each
 * change, the resource strings, the application and its action context.
 */
package com.quabelix.model;

import com.quabelix.io.LogManager;
import com.quabelix.ui.Application;
import com.quabelix.ui.ApplicationActions;

import java.awt.Component;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Created by Application.start. All params are held as strings, and the typed getters parse them
 * on each call.
 */
public class Model {

    private final Application app;
    private final File settingsFile;
    private final Properties params = new Properties();
    /**
     * Listeners register per param name. Event values are Boolean for "true" and "false",
     * otherwise the raw string (see toEventValue).
     */
    private final PropertyChangeSupport changeListener = new PropertyChangeSupport(this);
    private final ResourceBundle resources;
    private final ApplicationActions actionContext;

    public Model(Application app, File settingsFile) {
        this.app = app;
        this.settingsFile = settingsFile;
        // The bundle's base name is the concrete application class's fully qualified name.
        // ResourceBundle.getBundle throws MissingResourceException when no bundle is found.
        this.resources = ResourceBundle.getBundle(app.getClass().getName());
        // A missing file just means no saved params. A failed read is logged and not rethrown.
        if (settingsFile.exists()) {
            try (InputStream in = new FileInputStream(settingsFile)) {
                params.load(in);
            } catch (IOException ex) {
                LogManager.logError(ex);
            }
        }
        // Built last and given this model, so actions created later can register through
        // getActionContext.
        this.actionContext = new ApplicationActions(this);
    }

    public String getParam(String name) {
        // Missing params read as "", never null.
        return params.getProperty(name, "");
    }

    public String getParamOrDefault(String name, String defaultValue) {
        return params.getProperty(name, defaultValue);
    }

    /**
     * Sets a param, null removes it; listeners get "true" and "false" as booleans.
     */
    public void setParam(String name, String value) {
        String oldValue = params.getProperty(name);
        // An unchanged value neither rewrites the file nor fires an event. Setting null on an
        // absent param does nothing.
        if (Objects.equals(oldValue, value)) {
            return;
        }
        if (value == null) {
            params.remove(name);
        } else {
            params.setProperty(name, value);
        }
        // Each real change rewrites the whole settings file before listeners run.
        saveParams();
        // For example, "false" to "true" fires Boolean.FALSE then Boolean.TRUE, and removing a
        // param fires the old value then null.
        changeListener.firePropertyChange(name, toEventValue(oldValue), toEventValue(value));
    }

    private static Object toEventValue(String value) {
        return "true".equals(value) || "false".equals(value) ? Boolean.valueOf(value) : value;
    }

    public boolean getBoolParam(String name) {
        return getBoolParam(name, false);
    }

    public boolean getBoolParam(String name, boolean defaultValue) {
        String value = params.getProperty(name, "");
        // Missing or blank values give the default. Any other text except "true" in any case, such
        // as "yes", reads as false.
        return value.isBlank() ? defaultValue : Boolean.parseBoolean(value.trim());
    }

    public int getIntParam(String name, int defaultValue) {
        try {
            // Missing params parse "" and fall back to the default. " 12 " gives 12 after trim.
            return Integer.parseInt(params.getProperty(name, "").trim());
        } catch (NumberFormatException ex) {
            return defaultValue;
        }
    }

    private void saveParams() {
        // Creates the settings directory on the first save. A failure there shows up as the
        // IOException logged below.
        settingsFile.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(settingsFile)) {
            // With a null comment, Properties still writes a date line before the entries.
            params.store(out, null);
        } catch (IOException ex) {
            LogManager.logError(ex);
        }
    }

    /**
     * @return the resource string of the key, "" when there is none
     */
    public String getRscString(String key) {
        try {
            return resources.getString(key);
        } catch (MissingResourceException ex) {
            // A missing key gives "", so labels stay empty. DefaultAction relies on this for its
            // blank tooltip check.
            return "";
        }
    }

    /**
     * @return the resource string of the component's name, a dot and the key
     */
    public String getRscString(Component component, String key) {
        // For a component named "Editor" and the key "Window.Title", this looks up
        // "Editor.Window.Title". A component with no name looks up "null.Window.Title".
        return getRscString(component.getName() + "." + key);
    }

    public PropertyChangeSupport getChangeListener() {
        return changeListener;
    }

    public Application getApp() {
        return app;
    }

    public ApplicationActions getActionContext() {
        return actionContext;
    }
}
