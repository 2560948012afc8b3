/*
 * An action whose work is a task handed in.
 */
package com.quabelix.actions;

import com.quabelix.model.Model;

import java.awt.event.ActionEvent;
import java.util.concurrent.Callable;

/**
 * Lets a caller register an action from a lambda without writing a DefaultAction subclass.
 */
public class QuickAction extends DefaultAction {

    private final Callable<Boolean> task;

    public QuickAction(Model model, String name, Callable<Boolean> task) {
        super(model, name);
        this.task = task;
    }

    @Override
    protected boolean perform(ActionEvent e) throws Exception {
        // The task's result becomes perform's result. Any exception it throws goes to
        // DefaultAction.actionPerformed, which logs it and shows it.
        return task.call();
    }
}
