package de.torrino.ac.view.standard;

import java.awt.Dimension;

import unnamed.MutablePoint;

/**
 * An Animator which zooms in and out of the current view panel
 *
 */
public class ZoomAnimator extends Animator {

    private final double speed;

    /** create a new zoom animator.
     *
     * @param view the view for which we will be animating
     */
    public ZoomAnimator(ViewPanel view, double speed) {
        super(view);
        this.speed = speed;
    }

    /**
     * Update our internal state, according to the current progress.
     *
     * @param prev previous progress.
     * @param cur  current progress.
     */
    @Override
    protected void onProgress(double prev, double cur) {
        // Only the progress made since the last step is applied, so the zoom values over the whole
        // animation add up to speed. Example: speed 2 and a step from 0.25 to 0.5 gives 0.5.
        double zoom = speed * (cur - prev);
        Dimension d = view.getViewSize();
        // zoom around the center of the view
        MutablePoint fixpoint = new MutablePoint(0.5 * d.width, 0.5 * d.height);
        // sloppy is true only on the final step, when progress reaches 1.
        view.zoomAround(zoom, fixpoint, cur >= 1);
    }
}
