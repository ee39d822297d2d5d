package de.torrino.ac.view;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A list of states that can be stepped back and forth; adding a state drops the states ahead of
 * the current one. Listeners hear when stepping back or forth becomes possible or impossible.
 *
 * @param <T> the type of the states
 */
public class History<T> {
    private final List<T> states = new ArrayList<>();
    private final List<HistoryListener> listeners = new LinkedList<>();
    /** Index of the current state, -1 while empty. */
    private int current = -1;

    /**
     * Makes the state the current one, after the current one.
     */
    public void add(T state) {
        while (states.size() > current + 1) {
            states.remove(states.size() - 1);
        }
        states.add(state);
        current = states.size() - 1;
        fire();
    }

    /**
     * Steps back.
     *
     * @return the state before the current one, or null when there is none
     */
    public T undo() {
        if (!canUndo()) {
            return null;
        }
        current--;
        fire();
        return states.get(current);
    }

    /**
     * Steps forth.
     *
     * @return the state after the current one, or null when there is none
     */
    public T redo() {
        if (!canRedo()) {
            return null;
        }
        current++;
        fire();
        return states.get(current);
    }

    /**
     * Returns the current state, or null while empty.
     */
    public T getState() {
        return current >= 0 ? states.get(current) : null;
    }

    /**
     * Tells whether there is a state before the current one.
     */
    public boolean canUndo() {
        return current > 0;
    }

    /**
     * Tells whether there is a state after the current one.
     */
    public boolean canRedo() {
        return current < states.size() - 1;
    }

    /**
     * Forgets all states.
     */
    public void clear() {
        states.clear();
        current = -1;
        fire();
    }

    /**
     * Adds a listener for the possibility of stepping back and forth.
     */
    public void addListener(HistoryListener listener) {
        listeners.add(listener);
    }

    private void fire() {
        final boolean back = canUndo(), forth = canRedo();
        for (final HistoryListener l : listeners) {
            l.onBackwardChanged(back);
            l.onForwardChanged(forth);
        }
    }
}
