package de.torrino.ac.view.standard;

import unnamed.PlanePoint;

/**
 * Follows the model position under the mouse pointer.
 */
public interface SelectionListener {
    /**
     * Called when the pointer moves.
     *
     * @param position the model position under the pointer, or null when there is none
     */
    void pointerMoved(PlanePoint position);
}
