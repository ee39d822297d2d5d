/*
 * Draws a white-outlined filled circle at the screen position of the model's getStyle() point,
 * mapped through the view's full view transform. Dragging moves the circle by the mouse delta. The
 * same delta, with a zero depth component and passed through the view's axis matrix, goes to
 * model.setTool. The position is recomputed on "Model.Moved" events, which the view also sends
 * itself when visibility changes. With no model or no getStyle() point, the circle is hidden and
 * cannot be hit.
 */
package de.torrino.ac.view.swing.standard.spatial;

import de.torrino.i18n.Messages;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.beans.PropertyChangeEvent;

import unnamed.MutableVector3D;
import unnamed.Point3;
import unnamed.Transform;

class ModelCenterManipulator extends ProjectionView.AbstractManipulator {

    /**
     * Constructor
     *
     * @param c the cursor
     */
    ModelCenterManipulator(ProjectionView view, Cursor c, Shape shape) {
        view.super(c, shape);

        this.view = view;
    }

    @Override
    public void paint(Graphics2D g) {
        if (point != null) {
            g.setColor(isActive() ? Color.red : Color.black);
            fillShape(g);
            g.setStroke(new BasicStroke(2f));
            g.setColor(Color.white);
            drawShape(g);
        }
    }

    @Override
    public void drag(int dx, int dy) {
        if (dx != 0 || dy != 0) {
            point.translate(dx, dy);

            // (*) translate world
            final double dz = 0;

            final MutableVector3D s = new MutableVector3D(dx, dy, dz);
            Transform m = view.getAxisMatrix();
            // The axis matrix scales the pixel delta by the view's factor and reorders its axes
            // for the top or left view; when it is null, the raw pixel delta is passed on.
            if (m != null) m.transform(s);
            view.model.setTool(s);
        }
    }

    @Override
    public void update() {
        if (view.model != null) {
            Point3 origin = view.model.getStyle();
            if (origin != null) {
                Transform m = view.getViewTransform();
                origin = m.transformPoint(origin);
                // Only x and y of the transformed point are used, truncated to whole pixels.
                point = new Point((int) origin.getX(),
                                  (int) origin.getY());
                return;
            }
        }
        point = null;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("Model.Moved".equals(evt.getPropertyName())) {
            update();
        }
    }

    @Override
    public String getToolTipText() {
        if (view.model != null) {
            Point3 origin = view.model.getStyle();
            if (origin != null) {
                return Messages.get("tttProjModelCenter",
                        origin.getX(), origin.getY(), origin.getZ(), Math.abs(view.model.getDistanceToPivot()));
            }
        }
        return null;
    }

    final ProjectionView view;
}
