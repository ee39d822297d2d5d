package de.torrino.util;

/**
 * Told when a task has run, e.g. a {@link BackgroundTask}.
 */
@FunctionalInterface
public interface Callback {

    /**
     * Called after the task finished, on the AWT event thread for background tasks.
     *
     * @param task the task that ran
     */
    void knockedOff(Object task);
}
