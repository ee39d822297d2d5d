package de.torrino.ac.view.swing.standard;

import java.awt.event.MouseEvent;

/**
 * A tool bar item of a view: it carries the feature mask it is created under and receives the
 * mouse events of the view while it is the active tool.
 */
public interface ToolbarItem extends de.torrino.gimmicks.swing.ToolbarItem {

    /**
     * Returns the flag of this item, tested against the masks of tools a view offers.
     */
    long getMask();

    /** Called when a mouse button is pressed in the view. */
    void onMousePressed(MouseEvent e);

    /** Called when a mouse button is released in the view. */
    void onMouseReleased(MouseEvent e);

    /** Called when the mouse is clicked in the view. */
    void onMouseClicked(MouseEvent e);

    /** Called when the mouse is dragged in the view. */
    void onMouseDragged(MouseEvent e);

    /** Called when the mouse moves in the view without a button pressed. */
    void onMouseMoved(MouseEvent e);

    /** Called when the mouse enters the view. */
    void onMouseEntered(MouseEvent e);

    /** Called when the mouse leaves the view. */
    void onMouseExited(MouseEvent e);
}
