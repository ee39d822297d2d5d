/*
 * Maps each primitive through the inherited current transform, so the delegate target receives
 * world-space geometry, and getWorldTransform exposes that same transform. Visibility comes only
 * from the inherited clip test without asking the delegate, and no clip bounds are reported.
 * withTarget yields a copy that shares the renderer state passed to the copying constructor but
 * draws to another target.
 */
package de.torrino.ac.model.standard.spatial;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import unnamed.Bounds3D;
import unnamed.PolylineCurve;
import unnamed.Shapes;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.Polylines;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector3D;

/**
 * This painter transforms geometry before passing it on, reusing a buffer of points for polylines.
 */
public class BufferedPainter extends AbstractRenderer {
    /**
     * Only the first path.size() entries are valid after a paintPolyline call, and the list never
     * shrinks, so a 10-point path drawn after a 300-point one leaves 290 stale entries behind.
     */
    private List<Point3D> points = new ArrayList<>(256);

    public BufferedPainter(RenderTarget delegate, Transform baseTransform) {
        super(delegate, baseTransform);
    }

    /**
     * Used by withTarget; the copy gets its own empty buffer from the field initializer instead of
     * sharing this one.
     */
    private BufferedPainter(BufferedPainter painter, RenderTarget newDelegate) {
        super(painter, newDelegate);
    }

    @Override
    public Transform getWorldTransform() {
        return currentTransform();
    }

    @Override
    protected boolean paintSegment(Point3 from, Point3 to, Color color, double minWidth) {
        Transform transform = getWorldTransform();
        delegate.drawLine(transform.transform(from), transform.transform(to), color, minWidth);
        return true;
    }

    @Override
    protected boolean paintPolyline(PolylineCurve<?> path, Color color, double minWidth) {
        final Transform transform = getWorldTransform();

        int i = 0;
        for (Point3 p : path) {
            final Point3D outPoint;
            // Past the end of the buffer a transformed copy is appended; within it the stored
            // point is overwritten with p and transformed in place.
            if (i >= points.size()) {
                outPoint = new Point3D(p);
                points.add(transform.transformCopy(outPoint));
            } else {
                outPoint = points.get(i);
                outPoint.set(p);
            }
            transform.transformInPlace(outPoint);
            i++;
        }

        // The sublist hides stale entries left over from longer earlier paths.
        delegate.drawPoints(Polylines.fromList(points.subList(0, path.size()), path.isClosed()), color, minWidth);

        return true;
    }

    @Override
    protected boolean paintEdge(Point3 point, Vector3D direction, boolean ray, Color color, double minWidth) {
        Transform transform = getWorldTransform();
        delegate.drawEdge(transform.transform(point), transform.transformVector(direction), ray, color, minWidth);
        return true;
    }

    @Override
    protected boolean paintShape(TransformedShape<?> shape, Color color, double minWidth) {
        delegate.drawShape(shape.withTransform(getWorldTransform()), color, minWidth);
        return true;
    }

    @Override
    protected boolean paintMarker(ShapeGeometry m) {
        delegate.draw(m.transformed(getWorldTransform()));
        return true;
    }

    @Override
    public Shapes.VisibilityResult classify(Bounds3D attributes, Transform formatToApply) {
        return clipTest(attributes, formatToApply);
    }

    @Override
    public Rectangle2D getClipBounds() {
        return null;
    }

    @Override
    public Painter withTarget(RenderTarget target) {
        return new BufferedPainter(this, target);
    }
}
