package de.torrino.ac.view;

import java.util.LinkedList;
import java.util.List;

/**
 * Provides a history navigation for view states ("forward" / "backward").
 *
 * @param <T> the type of a state
 *
 */
public class StateHistory<T> implements HistoryNavigator {

    /**
     * The list of states.
     */
    private final List<T> states = new LinkedList<>();

    /**
     * The current index in the state list.
     */
    private int index = -1;

    /**
     * The listeners to inform when forward or backward link changes.
     */
    private final List<HistoryListener> listeners = new LinkedList<>();

    /**
     * Pushes a new state to the end of the history.
     * When the new state is "equal" to the current,
     * this method does nothing, otherwise,
     * all "forward" states are eliminated.
     *
     * @param state the state to push
     */
    public synchronized void push(T state) {
        // Pushing a state equal to the current one changes nothing and fires no event; states need
        // a meaningful equals.
        if (index < 0 || index >= states.size() || !states.get(index).equals(state)) {
            // effective change!
            // see, whether we had forward links
            final boolean forwardLinksDisappearing = index < states.size() - 1;
            // Removes from the tail down to index + 1, so the current state becomes the last one.
            if (forwardLinksDisappearing) {
                for (int i = states.size() - 1; i > index; i--) {
                    states.remove(i);
                }
            }

            // see, whether we had backward links
            final boolean backwardLinksAppearing = index == 0;
            // Appends the new state and makes it both current and last.
            if (states.isEmpty() || !state.equals(states.get(index))) {
                states.add(state);
                index++;
            }

            // Fire listeners
            if (forwardLinksDisappearing) {
                // Forward history was cut off by the truncation above.
                fireForwardChanged(false);
            }
            // Backward history appears only when leaving the first entry: with one state at index
            // 0, a push moves to index 1. The very first push (index -1 to 0) fires nothing.
            if (backwardLinksAppearing && index > 0) {
                fireBackwardChanged(true);
            }
        }
    }

    /**
     * Retrieves the next state.
     *
     * @return the next state, {@code null} if no next state is available
     */
    public synchronized T next() {
        // Example: three states at index 1 step to index 2, which is last, so forward becomes
        // unavailable.
        if (index < states.size() - 1) {
            // was at "start" position?
            boolean wasAtStartPosition = index == 0;

            // goto next, and access state
            final T result = states.get(++index);

            // fire events
            if (wasAtStartPosition) {
                fireBackwardChanged(true);
            }
            if (index == states.size() - 1) {
                fireForwardChanged(false);
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Retrieves the previous state.
     *
     * @return the previous state, {@code null} if no previous state is available
     */
    public synchronized T previous() {
        // Example: three states at index 2 step to index 1, so forward becomes available again.
        if (index > 0) {
            // was at "last" position?
            boolean wasAtLastPosition = index == states.size() - 1;

            // step, and retrieve
            final T result = states.get(--index);

            // fire events
            if (wasAtLastPosition) {
                fireForwardChanged(true);
            }
            if (index == 0) {
                fireBackwardChanged(false);
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Adds a listener to the history action.
     *
     * @param listener the listener
     */
    @Override
    public synchronized void addListener(HistoryListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Eliminates the whole history.
     */
    public synchronized void clear() {
        // Both flags must be taken before clearing, since afterwards they would be computed from
        // the empty list.
        final boolean backwardLinksDisappearing = index >= 0;
        final boolean forwardLinksDisappearing = index < states.size() - 1;

        states.clear();
        index = -1;

        if (backwardLinksDisappearing) {
            fireBackwardChanged(false);
        }
        if (forwardLinksDisappearing) {
            fireForwardChanged(false);
        }
    }

    /**
     * Notifies listeners about a change in "forward" capability.
     *
     * @param newState new state (true -> has-forward, false -> end of forward queue)
     */
    protected synchronized void fireForwardChanged(boolean newState) {
        // Listeners run while this history's monitor is held.
        for (HistoryListener listener : listeners) {
            listener.onForwardChanged(newState);
        }
    }

    /**
     * Notifies listeners about a change in "backward" capability.
     *
     * @param newState new state (true -> has-backward, false -> end of backward queue)
     */
    protected synchronized void fireBackwardChanged(boolean newState) {
        for (HistoryListener listener : listeners) {
            listener.onBackwardChanged(newState);
        }
    }

    /**
     * Returns whether a "forward" state exists.
     *
     * @return {@code true} if a "forward" state exists, {@code false} otherwise.
     */
    @Override
    public synchronized boolean hasNext() {
        // false for an empty history, because -1 < -1 does not hold.
        return index < states.size() - 1;
    }

    /**
     * Returns whether a "backward" state exists.
     *
     * @return {@code true} if a "backward" state exists, {@code false} otherwise.
     */
    @Override
    public synchronized boolean hasPrevious() {
        return index > 0;
    }

    /**
     * Returns the current state.
     *
     * @return the current state, or {@code null} if no state exists
     */
    public synchronized T current() {
        // Empty history yields null instead of an index error.
        return index >= 0 ? states.get(index) : null;
    }
}
