/*
 * Provides the reference distance handle of a ProjectionView, placed at x = plot width minus scale
 * times the model's reference distance, 16 px above the bottom edge. Its dotted line turns thick
 * and red while dragged. A horizontal drag subtracts dx / scale from the distance and then
 * recomputes the position from the model. The tooltip shows the distance and the value
 * model.setScale returns for it.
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

/** Reference distance manipulator */
class ReferenceDistanceManipulator extends ProjectionView.AbstractManipulator {

    /**
     * Constructor
     *
     * @param c the cursor
     */
    ReferenceDistanceManipulator(ProjectionView view, Cursor c, Shape shape) {
        view.super(c, shape);

        this.view = view;
    }

    @Override
    public void paint(Graphics2D g) {
        if (point != null) {
            g.setColor(isActive() ? Color.red : Color.black);
            g.setStroke(isActive() ? ProjectionView.thickStroke : ProjectionView.dotStroke);
            g.drawLine(point.x, 4, point.x, view.getSize().height - 4);
            fillShape(g);
        }
    }

    @Override
    public void drag(int dx, int dy) {
        if (dx != 0) {
            point.translate(dx, 0);
            // With scale 2, a drag 10 px to the left gives dx -10 and adds 5 to the distance,
            // moving the handle away from the eye.
            view.model.setReferenceDistance(view.model.getReferenceDistance() - dx / view.scale);
            update();
        }
    }

    @Override
    public void update() {
        if (view.model != null) {
            final Dimension size = view.getSize();

            double dx = view.getPlotWidth()
                    - view.scale * view.model.getReferenceDistance();

            // The marker's 8 px half-height leaves it ending 8 px above the bottom edge.
            point = new Point((int) dx, size.height - 8 - 8);
        } else {
            point = null;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if ("ProjectionManipulator.ReferenceDistance".equals(evt.getPropertyName())) {
            update();
        }
    }

    @Override
    public String getToolTipText() {
        return view.model != null ?
                Messages.get(
                    "tttProjReferenceDistance",
                    view.model.getReferenceDistance(),
                    view.model.setScale(view.model.getReferenceDistance())) : null;
    }

    final ProjectionView view;
}
