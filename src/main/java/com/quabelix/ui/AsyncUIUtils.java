/*
 * Runs work off the event thread with SwingWorker, then hands either the result or the error back
 * on the event thread.
 */
package com.quabelix.ui;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.function.Consumer;

import javax.swing.SwingWorker;

public final class AsyncUIUtils {

    private AsyncUIUtils() {
    }

    /**
     * Runs the task in the background, then hands its result or its error on in the event thread.
     */
    public static <T> void processInBackground(Callable<T> task, Consumer<T> onResult, Consumer<Throwable> onError) {
        new SwingWorker<T, Void>() {
            @Override
            protected T doInBackground() throws Exception {
                // Runs on a worker thread, so the task must not touch Swing components.
                return task.call();
            }

            @Override
            protected void done() {
                T result;
                try {
                    // get does not block here, because done runs only after the background work
                    // has finished.
                    result = get();
                } catch (ExecutionException ex) {
                    // Unwraps the ExecutionException, so onError receives the task's own
                    // exception.
                    onError.accept(ex.getCause());
                    return;
                } catch (InterruptedException ex) {
                    onError.accept(ex);
                    return;
                }
                onResult.accept(result);
            }
        }.execute();
    }
}
