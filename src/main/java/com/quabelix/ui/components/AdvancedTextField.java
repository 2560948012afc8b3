/*
 * A text field whose text is kept in the model param of its name.
 */
package com.quabelix.ui.components;

import com.quabelix.model.Model;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AdvancedTextField extends JTextField {

    public AdvancedTextField(Model model, String name) {
        // The field starts with the param's current value and a width of 16 columns.
        super(model.getParam(name), 16);
        setName(name);
        // Each document change writes the whole current text into the param, so the param follows
        // every keystroke; the field never reads the param again after construction.
        getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                model.setParam(name, getText());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                model.setParam(name, getText());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                model.setParam(name, getText());
            }
        });
    }
}
