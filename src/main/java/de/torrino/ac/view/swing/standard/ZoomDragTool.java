/*
 * Zooms the view to a rectangle the user drags with the mouse. A press records the start point.
 * Once the pointer has moved at least the drag threshold on either axis, an overlay drawing the
 * rectangle is added to the view frame and the pivot indicator is hidden. On release the overlay
 * is removed and a ZoomingView built from the normalized rectangle is applied; a click that never
 * passes the threshold zooms nothing. The filled flag selects a translucent fill matched to the
 * view's aspect ratio and is passed inverted to ZoomingView.
 */
package de.torrino.ac.view.swing.standard;

import de.torrino.ac.view.OverlayPainter;
import de.torrino.ac.view.standard.ViewPanel;
import de.torrino.ac.view.standard.ZoomingView;
import de.torrino.util.ImageUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;

/**
 * Zoom in and out tool
 */
public class ZoomDragTool extends AbstractTool {
    /**
     * Alpha of the fill in filled mode; a value of 0 or less turns the fill off.
     */
    private static final int zoomInAlpha = ImageUtils.getIntProperty("view.zoomin.alpha", 128);
    
    private final boolean filled;
    private int dragX, dragY;
    /**
     * Pixels the pointer must move on either axis before a press counts as a drag.
     */
    private final int dragThreshold = ImageUtils.getIntProperty("view.zoom.dragmin", 10);
    private boolean dragging = false;

    private final OverlayPainter overlay = new OverlayPainter() {
        @Override
        public void paintOverlay(Graphics g, Dimension size, boolean zooming) {
            Color c = viewPanel.getBackground();
            g.setColor(c);
            // Normalizes a drag up or left: start (100, 100) and drag (40, 70) give x 40, y 70,
            // width 60, height 30.
            int rx = startX;
            int ry = startY;
            int rw = dragX - startX;
            int rh = dragY - startY;
            if (rw < 0) {
                rx += rw;
                rw = -rw;
            }
            if (rh < 0) {
                ry += rh;
                rh = -rh;
            }
            g.drawRect(rx, ry, rw, rh);
            if (filled && zoomInAlpha > 0) {
                if (c.getAlpha() != zoomInAlpha) {
                    g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), zoomInAlpha));
                }
                // The fill is grown along one axis to match the view's aspect ratio, centered on
                // the dragged rectangle. With an 800x600 view and a 60x30 rectangle, dvs is 13.3
                // and dvs2 is 20, so the height grows to 45 and ry moves up by 7.
                Dimension vs = viewPanel.getViewSize();
                double dvs = (double)vs.width / rw;
                double dvs2 = (double)vs.height / rh;
                if (dvs > dvs2) {
                    int nrw = (int)(rw * dvs / dvs2);
                    rx += (rw - nrw) / 2;
                    rw = nrw;
                }
                else {
                    int nrh = (int)(rh * dvs2 / dvs);
                    ry += (rh - nrh) / 2;
                    rh = nrh;
                }
                g.fillRect(rx, ry, rw, rh);
            }
        }
    };

    public ZoomDragTool(ViewPanel view, String key, boolean filled) {
        super(view, filled ? 1L : 2L, key);
        this.filled = filled;
    }

    /**
     * Adds the overlay once per drag, on the first call past the threshold.
     */
    private boolean checkDragStarted(int x, int y) {
        if (!dragging) {
            if (Math.abs(x - startX) >= dragThreshold
                || Math.abs(y - startY) >= dragThreshold) {
                dragging = true;
                viewPanel.getViewFrame().addOverlay(overlay, false);
            }
        }
        return dragging;
    }

    @Override
    public void onMousePressed(MouseEvent e) {
        startX = dragX = e.getX();
        startY = dragY = e.getY();
        // Reset so the drag state of the previous press does not carry over.
        dragging = false;
    }

    @Override
    public void onMouseDragged(MouseEvent e) {
        dragX = e.getX();
        dragY = e.getY();
        if (checkDragStarted(dragX, dragY)) {
            viewPanel.setPivotIndicatorVisible(false);
        }
    }

    @Override
    public void onMouseReleased(MouseEvent e) {
        dragX = e.getX();
        dragY = e.getY();
        // Uses the same normalization as the overlay, without the aspect correction.
        if (checkDragStarted(dragX, dragY)) {
            viewPanel.getViewFrame().removeOverlay(overlay, false);
            Rectangle boundsAfterZoom =
                new Rectangle(
                    Math.min(startX, dragX),
                    Math.min(startY, dragY),
                    Math.abs(dragX - startX),
                    Math.abs(dragY - startY));
            new ZoomingView(viewPanel, boundsAfterZoom, !filled).apply();
        }
    }

    @Override
    public boolean onActivate() {
        // The cursor and hint appear only when the superclass activates the tool and feedback is
        // enabled.
        if (super.onActivate()) {
            if (feedbackEnabled) {
                viewPanel.setCursor(ViewPanel.CROSSHAIR_CURSOR);
                viewPanel.showMessage("msgScaleInfo");
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean allowsPan() {
        // Panning is refused so that drags go to zooming.
        return false;
    }

}
