package de.torrino.ac.swing;

import java.awt.Frame;

import de.torrino.ac.view.standard.Painter;
import unnamed.WriteListener;

/**
 * What an optional action sees of the viewer: the window, the view shown and its proportions.
 */
public interface DrawingContext {
    /**
     * Get the window of the viewer.
     *
     * @return window
     */
    Frame getFrame();

    /**
     * Get the proportions of the current view, width over height.
     *
     * @return aspect ratio
     */
    double getAspectRatio();

    /**
     * Get the painter of the current view.
     *
     * @return painter
     */
    Painter getViewModel();

    /**
     * Get the listener which shows the progress of writing.
     *
     * @return progress listener
     */
    WriteListener getProgressListener();
}
