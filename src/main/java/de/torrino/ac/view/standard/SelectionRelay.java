package de.torrino.ac.view.standard;

import unnamed.PlanePoint;

/**
 * Joins selection listeners and passes pointer positions to them.
 */
public final class SelectionRelay {
    private SelectionRelay() {
    }

    /**
     * Returns one listener that calls both; either may be null.
     */
    public static SelectionListener chain(SelectionListener first, SelectionListener second) {
        // Returns the other listener as it is, so no wrapper is built and two nulls give null,
        // which fire accepts.
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        // first always runs before second, and both get the same position.
        return position -> {
            first.pointerMoved(position);
            second.pointerMoved(position);
        };
    }

    /**
     * Passes the position to the listener, if there is one.
     */
    public static void fire(SelectionListener listener, PlanePoint position) {
        if (listener != null) {
            listener.pointerMoved(position);
        }
    }
}
