/*
 * Declares one hook per kind of mouse event, each given the event and its view; MouseDispatcher
 * stops at the first tool returning true, and the view's listener then never sees the event.
 */
package de.torrino.ac.view.standard;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * Handle basic mouse input
 *
 */
public interface MouseTool {
    boolean handlePressed(MouseEvent e, ViewPanel view);
    boolean handleReleased(MouseEvent e, ViewPanel view);
    boolean handleClicked(MouseEvent e, ViewPanel view);
    boolean handleMoved(MouseEvent e, ViewPanel view);
    boolean handleDragged(MouseEvent e, ViewPanel view);
    boolean handleEntered(MouseEvent e, ViewPanel view);
    boolean handleExited(MouseEvent e, ViewPanel view);
    boolean handleWheel(MouseWheelEvent e, ViewPanel view);
}
