package de.torrino.ac.view.standard;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.LinkedList;

/**
 * Implement a listener which dispatches mouse events to several listeners
 *
 */
public class MouseDispatcher implements MouseEventListener {

    /**
     * Passed to every tool; its own mouse listener receives the events no tool consumed.
     */
    private final ViewPanel view;
    /** the tools which are offered each event before the view's own listener */
    private final LinkedList<MouseTool> listenables = new LinkedList<>();

    /**
     * Creates a new instance
     *
     * @param view the base view
     */
    MouseDispatcher(final ViewPanel view) {
        // Package-private, so only classes of this package create dispatchers.
        this.view = view;
    }

    /**
     * Passes the given event to all listenables
     *
     * @param e the mouse event which is being passed to the Listenables
     */
    @Override
    public void mousePressed(final MouseEvent e) {
        // Assertion only; with assertions disabled, a null event reaches the tools.
        assert e != null;
        // Tools are asked in list order, and the first one returning true ends dispatch.
        for (final MouseTool l : listenables) {
            if (l.handlePressed(e, view)) {
                return;
            }
        }
        // Reached only when no tool consumed the event, including when the list is empty.
        view.getMouseListener().mousePressed(e);
    }

    /**
     * Passes the given event to all listenables
     *
     * @param e the mouse event which is being passed to the Listenables
     */
    @Override
    public void mouseReleased(final MouseEvent e) {
        assert e != null;
        // Same first-consumer-wins order as presses. A tool that takes a press but not its release
        // leaves the view's listener with a release it never saw pressed.
        for (final MouseTool l : listenables) {
            if (l.handleReleased(e, view)) {
                return;
            }
        }
        view.getMouseListener().mouseReleased(e);
    }

    /**
     * Passes the given event to all listenables
     *
     * @param e the mouse event which is being passed to the Listenables
     */
    @Override
    public void mouseClicked(final MouseEvent e) {
        assert e != null;
        for (final MouseTool l : listenables) {
            if (l.handleClicked(e, view)) {
                return;
            }
        }
        view.getMouseListener().mouseClicked(e);
    }

    /**
     * Passes the given event to all listenables
     *
     * @param e the mouse event which is being passed to the Listenables
     */
    @Override
    public void mouseMoved(final MouseEvent e) {
        assert e != null;
        for (final MouseTool l : listenables) {
            if (l.handleMoved(e, view)) {
                return;
            }
        }
        view.getMouseListener().mouseMoved(e);
    }

    /**
     * Passes the given event to all listenables
     *
     * @param e the mouse event which is being passed to the Listenables
     */
    @Override
    public void mouseDragged(final MouseEvent e) {
        assert e != null;
        for (final MouseTool l : listenables) {
            // Same order for drags; a tool returning true keeps the drag from the view's listener.
            if (l.handleDragged(e, view)) {
                return;
            }
        }
        view.getMouseListener().mouseDragged(e);
    }

    /**
     * Passes the given event to all listenables
     *
     * @param e the mouse event which is being passed to the Listenables
     */
    @Override
    public void mouseEntered(final MouseEvent e) {
        assert e != null;
        for (final MouseTool l : listenables) {
            if (l.handleEntered(e, view)) {
                return;
            }
        }
        view.getMouseListener().mouseEntered(e);
    }

    /**
     * Passes the given event to all listenables
     *
     * @param e the mouse event which is being passed to the Listenables
     */
    @Override
    public void mouseExited(final MouseEvent e) {
        assert e != null;
        for (final MouseTool l : listenables) {
            if (l.handleExited(e, view)) {
                return;
            }
        }
        view.getMouseListener().mouseExited(e);
    }

    /**
     * Passes the given event to all listenables
     *
     * @param e the mouse event which is being passed to the Listenables
     */
    @Override
    public void mouseWheelMoved(final MouseWheelEvent e) {
        assert e != null;
        for (final MouseTool l : listenables) {
            // Wheel events also go to the tools first, through the separate handleWheel.
            if (l.handleWheel(e, view)) {
                return;
            }
        }
        view.getMouseListener().mouseWheelMoved(e);
    }
}
