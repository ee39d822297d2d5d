package de.torrino.ac.view.standard;

/**
 * Carries out the common reactions of a view to changed settings.
 */
public class ViewHelper {
    private final ViewPanel view;

    /**
     * Creates the helper for the given view.
     */
    public ViewHelper(ViewPanel view) {
        this.view = view;
    }

    /**
     * Makes the view show a change: a change of what is drawn renders everything again, any other
     * change only repaints.
     */
    public void fireChanged(boolean contentChanged) {
        // Only changes of what is drawn take the flush path. Anything else gets the plain repaint.
        if (contentChanged) {
            view.flush();
        } else {
            view.repaint();
        }
    }
}
