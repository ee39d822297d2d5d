package de.torrino.ac.view.standard;

import java.awt.Dimension;
import java.awt.geom.Rectangle2D;

/**
 * A {@link ZoomHandler} that takes a base area from which it calculates
 * the area to be displayed on a specific zoom level.
 */
public class ZoomingView extends ZoomHandler {

    private final Rectangle2D baseArea;
    private final boolean animated;

    public ZoomingView(ViewPanel viewPanel, Rectangle2D baseArea, boolean animated) {
        super(viewPanel);
        this.baseArea = baseArea;
        this.animated = animated;
    }

    @Override
    protected void zoomTo(double zoomFrom, double targetZoom) {
        Dimension s = view.getViewSize();
        // Entire area is visible on zoom 1.0
        double zoom1 = Math.min(s.width / baseArea.getWidth(), s.height / baseArea.getHeight());
        // For other zoom levels, we calculate the area to show
        if (zoom1 != 1) {
            // Current zoom level
            double zoomTo = Math.pow(zoom1, targetZoom - zoomFrom) / zoom1;
            // Parameters of the display box at zoom1, in zoomed coordinates
            double displayX = baseArea.getCenterX() - s.width  / 2 / zoom1;
            double displayY = baseArea.getCenterY() - s.height / 2 / zoom1;
            double displayW = s.width  / zoom1;
            double displayH = s.height / zoom1;
            // Parameters of the center
            double centerX = displayX * zoom1 / (zoom1 - 1);
            double centerY = displayY * zoom1 / (zoom1 - 1);
            // Parameters of the display box zoomed in coordinates
            double scaledX = centerX - (centerX - displayX) / zoomTo;
            double scaledY = centerY - (centerY - displayY) / zoomTo;
            double scaledW = displayW / zoomTo;
            double scaledH = displayH / zoomTo;
            Rectangle2D.Double scaled = new Rectangle2D.Double(scaledX, scaledY, scaledW, scaledH);

            // The last argument is true only when the target zoom is at least 1.0.
            view.zoomToRect(scaled, animated, (targetZoom >= 1.0));
        }
    }
}
