/*
 * A list with add, edit, remove, up and down buttons.
 */
package com.quabelix.ui.components;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Collections;
import java.util.List;
import java.util.function.BiFunction;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A JList that installs its own ListModel; createListPanel wraps it in a titled panel whose
 * buttons change that model directly, so additions, edits, removals and moves show at once.
 */
public class AdvancedList<T> extends JList<T> {

    /** List model that can be loaded with a list. */
    public static class ListModel<T> extends DefaultListModel<T> {
        public void loadElements(List<T> elements) {
            // Clearing first makes the call replace the contents rather than append; an empty
            // argument leaves the model empty.
            clear();
            addAll(elements);
        }
    }

    /**
     * The model installed by the constructor; getValues and every button action read or change
     * this instance.
     */
    private final ListModel<T> listModel = new ListModel<>();
    /** Given whether it adds and the selected element, gives the new element. */
    private BiFunction<Boolean, T, T> editor;

    public AdvancedList() {
        setModel(listModel);
    }

    public ListModel<T> getListModel() {
        return listModel;
    }

    public List<T> getValues() {
        // Collections.list copies the enumeration into a new ArrayList, so the result is a
        // snapshot that can be changed without touching the model.
        return Collections.list(listModel.elements());
    }

    /**
     * Must be called before createListPanel, because the + and Edit buttons are only built if an
     * editor is set when the panel is created.
     */
    public void enableEditing(BiFunction<Boolean, T, T> editor) {
        this.editor = editor;
    }

    /** @return the list in a titled panel with its buttons */
    public JPanel createListPanel(String title) {
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(BorderFactory.createTitledBorder(title));
        panel.add(new JScrollPane(this), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new GridLayout(0, 1));
        if (editor != null) {
            addButton(buttons, "+", () -> {
                // The editor gets true and no element; a null result leaves the list unchanged.
                T element = editor.apply(true, null);
                if (element != null) {
                    listModel.addElement(element);
                }
            });
            addButton(buttons, "Edit", () -> {
                int index = getSelectedIndex();
                if (index >= 0) {
                    // The editor gets false and the selected element, and whatever it returns
                    // replaces that element at the same index.
                    listModel.set(index, editor.apply(false, listModel.get(index)));
                }
            });
        }
        addButton(buttons, "-", () -> {
            // getSelectedIndex returns -1 with no selection, so the click is ignored.
            if (getSelectedIndex() >= 0) {
                listModel.remove(getSelectedIndex());
            }
        });
        addButton(buttons, "\u2191", () -> move(-1));
        addButton(buttons, "\u2193", () -> move(1));
        panel.add(buttons, BorderLayout.EAST);
        return panel;
    }

    private void addButton(JPanel buttons, String text, Runnable work) {
        JButton button = new JButton(text);
        // Naming each button after its text lets it be looked up by name, for example "+" or "-".
        button.setName(text);
        button.addActionListener(e -> work.run());
        buttons.add(button);
    }

    private void move(int offset) {
        int index = getSelectedIndex();
        int newIndex = index + offset;
        // Example with three elements: selecting index 2 and moving down gives newIndex 3, which
        // is not below the size, so nothing happens; selecting 1 and moving up removes it and
        // inserts it at 0.
        if (index >= 0 && newIndex >= 0 && newIndex < listModel.size()) {
            T element = listModel.remove(index);
            listModel.add(newIndex, element);
            // Reselecting the moved element lets repeated clicks keep moving the same element.
            setSelectedIndex(newIndex);
        }
    }
}
