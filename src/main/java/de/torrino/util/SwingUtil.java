package de.torrino.util;

import javax.swing.SwingUtilities;

/**
 * Helpers for work that must be done on the Swing event thread.
 */
public final class SwingUtil {
    private SwingUtil() {
    }

    /**
     * Runs the task on the event thread: at once if called there, else later, without waiting.
     */
    public static void runInEventThread(Runnable task) {
        // On the event thread the task runs at once, before the caller goes on; invokeLater would
        // defer it until after the current event.
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
        } else {
            SwingUtilities.invokeLater(task);
        }
    }
}
