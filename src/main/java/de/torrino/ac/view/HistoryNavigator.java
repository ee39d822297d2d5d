package de.torrino.ac.view;

/**
 * An interface to provide a front end for history (forward/backward) operations.
 *
 */
public interface HistoryNavigator {
    /**
     * Returns whether forward history exists.
     *
     * @return {@code true} if forward history exists, {@code false} otherwise
     */
    boolean hasNext();

    /**
     * Returns whether backward history exists.
     *
     * @return {@code true} if backward history exists, {@code false} otherwise
     */
    boolean hasPrevious();

    /**
     * Adds a new listener that is notified when the state of forward/backward history changes.
     *
     * @param listener the new listener
     */
    void addListener(HistoryListener listener);
}
