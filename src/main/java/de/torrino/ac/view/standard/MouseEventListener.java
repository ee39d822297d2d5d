package de.torrino.ac.view.standard;

import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelListener;

/**
 * Listen for all mouse events
 *
 */
public interface MouseEventListener extends MouseListener, MouseMotionListener, MouseWheelListener {
    // empty
}
