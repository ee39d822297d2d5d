package de.torrino.ac.view;

/**
 * An interface for listeners of view history changes.
 *
 */
public interface HistoryListener {
    /**
     * Called when the "forward" property changes.
     *
     * @param hasForward new property value
     */
    void onForwardChanged(boolean hasForward);

    /**
     * Called when the "backward" property changes.
     *
     * @param hasBackward new property value
     */
    void onBackwardChanged(boolean hasBackward);
}
