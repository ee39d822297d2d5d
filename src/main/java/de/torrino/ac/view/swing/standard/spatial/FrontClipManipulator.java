/*
 * Provides the front clip distance handle of a ProjectionView: a solid vertical line and marker at
 * x = plot width minus scale times the model's front clip distance, 16 px above the bottom edge.
 * Horizontal drags subtract dx / scale from the distance and then recompute the position from the
 * model. A property change named for the front clip distance also recomputes the position. Unlike
 * the back clip handle, it is placed whenever a model is set and uses no override.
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

class FrontClipManipulator extends ProjectionView.AbstractManipulator {

    /**
     * Constructor
     *
     * @param c the manipulator cursor
     * @param shape the manipulator icon to draw
     */
    FrontClipManipulator(ProjectionView view, Cursor c, Shape shape) {
        view.super(c, shape);

        this.view = view;
    }

    @Override
    public void paint(Graphics2D g) {
        if (view.model != null) {
            g.setColor(isActive() ? Color.red : Color.black);
            g.setStroke(ProjectionView.thickStroke);
            g.drawLine(point.x, 4, point.x, view.getSize().height - 4);
            fillShape(g);
        }
    }

    @Override
    public void drag(int dx, int dy) {
        if (dx != 0) {
            point.translate(dx, 0);
            view.model.setFrontClipDistance(view.model.getFrontClipDistance() - dx / view.scale);
            // Recomputes the point from the stored distance, replacing the position just
            // translated above.
            update();
        }
    }

    @Override
    public void update() {
        if (view.model != null) {
            final Dimension size = view.getSize();

            double dx = view.getPlotWidth()
                    - view.scale * view.model.getFrontClipDistance();

            point = new Point((int) dx, size.height - 8 - 8);
        } else {
            point = null;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("ProjectionManipulator.FrontClipDistance".equals(evt.getPropertyName())) {
            update();
        }
    }

    @Override
    public String getToolTipText() {
        return view.model != null ? Messages.get("tttProjFrontClipDist", view.model.getFrontClipDistance()) : null;
    }

    final ProjectionView view;
}
