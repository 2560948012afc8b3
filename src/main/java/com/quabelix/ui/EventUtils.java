/*
 * Attaches listeners to Swing components: a callback for combo box selection, a callback for
 * double clicks, and the disabling of key bindings.
 */
package com.quabelix.ui;

import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Consumer;

import javax.swing.InputMap;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

public final class EventUtils {

    private EventUtils() {
    }

    /** Hands each newly selected item on. */
    @SuppressWarnings("unchecked")
    public static <T> void onSelect(JComboBox<T> comboBox, Consumer<T> consumer) {
        comboBox.addItemListener(e -> {
            // Changing the selection fires DESELECTED for the old item and SELECTED for the new
            // one; only the new item reaches the consumer.
            if (e.getStateChange() == ItemEvent.SELECTED) {
                consumer.accept((T) e.getItem());
            }
        });
    }

    public static void onDoubleClick(JComponent component, Consumer<MouseEvent> consumer) {
        component.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a click count of exactly 2 fires, so a triple click calls the consumer
                // once, on its second click.
                if (e.getClickCount() == 2) {
                    consumer.accept(e);
                }
            }
        });
    }

    public static void removeKeyStrokes(JComponent component, String[] keyStrokes) {
        // Both input maps are changed, covering bindings used when the component has focus and
        // when one of its children has it.
        for (int condition : new int[] {JComponent.WHEN_FOCUSED, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT}) {
            InputMap inputMap = component.getInputMap(condition);
            for (String keyStroke : keyStrokes) {
                // Maps the stroke to "none", an action name the code registers no action for.
                // Stroke strings use KeyStroke syntax such as "ctrl C".
                inputMap.put(KeyStroke.getKeyStroke(keyStroke), "none");
            }
        }
    }
}
