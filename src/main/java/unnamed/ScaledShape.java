package unnamed;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * Represents a shape, scaled by a transform.<br>At the moment only applying a scaling by a constant factor in x and y is supported.
 *
 */
public class ScaledShape implements Shape {
    /**
     * Only scaling around the origin is applied; negative factors mirror the shape.
     */
    private final Shape shape;
    private final double scaleX;
    private final double scaleY;

    /**
     * Creates a scaled shape.
     *
     * @param shape the shape to be scaled
     * @param scaleX the scaling factor in the x direction
     * @param scaleY the scaling factor in the y direction
     */
    public ScaledShape(Shape shape, double scaleX, double scaleY) {
        this.shape = shape;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * A new transform is built on each call because preConcatenate modifies the object it is
     * called on.
     */
    private AffineTransform createScaleTransform() {
        return AffineTransform.getScaleInstance(scaleX, scaleY);
    }

    private Rectangle2D unscale(double x, double y, double w, double h) {
        return new Rectangle2D.Double((scaleX < 0 ? x + w : x) / scaleX, (scaleY < 0 ? y + h : y) / scaleY,
                                      w / Math.abs(scaleX), h / Math.abs(scaleY));
    }

    @Override
    public Rectangle getBounds() {
        return getBounds2D().getBounds();
    }

    @Override
    public Rectangle2D getBounds2D() {
        final Rectangle2D bounds2D = shape.getBounds2D();
        // X, y, width and height are each scaled. With a negative factor the opposite edge
        // becomes the origin, so the rectangle stays normalized.
        return new Rectangle2D.Double(scaleX * (scaleX < 0 ? bounds2D.getMaxX() : bounds2D.getX()),
                                      scaleY * (scaleY < 0 ? bounds2D.getMaxY() : bounds2D.getY()),
                                      Math.abs(scaleX) * bounds2D.getWidth(), Math.abs(scaleY) * bounds2D.getHeight());
    }

    @Override
    public boolean contains(double x, double y) {
        // Maps the query point back into the unscaled shape's space. A zero scale factor divides
        // by zero here.
        return shape.contains(x / scaleX, y / scaleY);
    }

    @Override
    public boolean contains(Point2D p) {
        return contains(p.getX(), p.getY());
    }

    @Override
    public boolean intersects(double x, double y, double w, double h) {
        return shape.intersects(unscale(x, y, w, h));
    }

    @Override
    public boolean intersects(Rectangle2D r) {
        return intersects(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    @Override
    public boolean contains(double x, double y, double w, double h) {
        return shape.contains(unscale(x, y, w, h));
    }

    @Override
    public boolean contains(Rectangle2D r) {
        return contains(r.getX(), r.getY(), r.getWidth(), r.getHeight());
    }

    @Override
    public PathIterator getPathIterator(AffineTransform t) {
        AffineTransform scaleTransform = createScaleTransform();
        if (t != null) {
            // preConcatenate applies t after the scaling, so the path is scaled first and then
            // transformed by the caller's transform.
            scaleTransform.preConcatenate(t);
        }
        return shape.getPathIterator(scaleTransform);
    }

    @Override
    public PathIterator getPathIterator(AffineTransform t, double flatness) {
        final AffineTransform scaleTransform = createScaleTransform();
        if (t != null) {
            scaleTransform.preConcatenate(t);
        }
        return shape.getPathIterator(scaleTransform, flatness);
    }
}
