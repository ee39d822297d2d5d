/*
 * Provides the back clip distance handle of a ProjectionView: a vertical line and marker at x =
 * plot width minus scale times the model's back clip distance. Horizontal drags move the marker
 * and write the inverse-scaled delta back to the model. While the handle is active, the view's
 * backClipOverride freezes scale and layout. When back clipping is disabled the handle keeps no
 * point, so it cannot be grabbed, and only a dashed line is painted at the computed position.
 */
package de.torrino.ac.view.swing.standard.spatial;

import de.torrino.i18n.Messages;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.beans.PropertyChangeEvent;

class BackClipManipulator extends ProjectionView.AbstractManipulator {

    /**
     * Constructor
     *
     * @param c the manipulator cursor
     * @param shape the manipulator icon shape
     */
    BackClipManipulator(ProjectionView view, Cursor c, Shape shape) {
        view.super(c, shape);

        this.view = view;
    }

    @Override
    public void paint(Graphics2D g) {
        if (view.model != null) {
            g.setColor(isActive() ? Color.red : Color.black);
            if (point != null) {
                g.setStroke(ProjectionView.thickStroke);
                g.drawLine(point.x, 4, point.x, view.getSize().height - 4);
                fillShape(g);
            } else {
                // (*) Draw a dashed line to indicate that clip isn't active
                g.setStroke(ProjectionView.dashStroke);
                // Uses the same x formula as update(), but reads the distance through the view's
                // getBackClipDistance, so a pending override is honoured.
                int x = (int) (view.getPlotWidth() - view.scale * view.getBackClipDistance());
                g.drawLine(x, 4, x, view.getSize().height - 4);
            }
        }
    }

    @Override
    public void drag(int dx, int dy) {
        if (dx != 0) {
            point.translate(dx, 0);
            // Screen x grows as the distance shrinks, so dx is subtracted: with scale 2, a 10 px
            // drag to the right lowers the distance by 5.
            view.model.setBackClipDistance(view.model.getBackClipDistance() - dx / view.scale);
            view.repaint();
        }
    }

    @Override
    public void update() {
        // During a drag only drag() moves the point; update() leaves it as it is.
        if (isActive()) {
            return;
        }
        if (view.model != null && view.model.isBackClipEnabled()) {
            final Dimension size = view.getSize();

            double dx = view.getPlotWidth()
                    - view.scale * view.model.getBackClipDistance();

            point = new Point((int) dx, size.height - 8 - 8);
        } else {
            point = null;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("ProjectionManipulator.BackClipDistance".equals(evt.getPropertyName())) {
            update();
        }
    }

    @Override
    public void setActive(boolean b) {
        super.setActive(b);
        // Captures getBackClipDistance at press time, so getBackClipDistance, the axis matrix and the
        // layout stay fixed during the drag.
        view.backClipOverride = b ?
                view.model.getBackClipDistance() : null;

        // Releasing the handle drops the override, and this relayout recomputes scale and every
        // handle position from the new distance.
        if (view.backClipOverride == null) {
            view.updateLayout();
        }
    }

    @Override
    public String getToolTipText() {
        return isActive() && view.model != null ? Messages.get("tttProjBackClipDist", view.model.getBackClipDistance()) : null;
    }

    final ProjectionView view;
}
