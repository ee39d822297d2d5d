package de.torrino.ac.view.standard;

import java.awt.event.MouseWheelEvent;

/**
 * Zooms a view with the mouse wheel around the mouse position: rolling away from the user zooms
 * in, rolling towards the user zooms out, each notch by ten percent.
 */
public class WheelHandler {
    private final ViewPanel view;
    private boolean enabled = true;
    private boolean inverted;

    /**
     * Creates the handler for the given view.
     */
    public WheelHandler(ViewPanel view) {
        this.view = view;
    }

    /**
     * Switches wheel zooming on or off.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Sets whether the wheel zooms the other way round.
     */
    public void setInverted(boolean inverted) {
        this.inverted = inverted;
    }

    /**
     * Zooms the view by the wheel's rotation while enabled.
     */
    public void mouseWheelMoved(MouseWheelEvent e) {
        // A zero rotation would only zoom by a factor of 1, so it is skipped.
        if (enabled && e.getPreciseWheelRotation() != 0) {
            // A negative rotation means rolling away from the user. Negating it makes one notch
            // away give 1.1^1 = 1.1 and one notch towards give about 0.909. A half notch gives
            // 1.1^0.5, about 1.049.
            double rotation = inverted ? e.getPreciseWheelRotation() : -e.getPreciseWheelRotation();
            view.zoomAtPoint(Math.pow(1.1, rotation), e.getPoint(), false);
        }
    }
}
