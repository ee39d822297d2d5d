package unnamed;

import java.awt.geom.Point2D;

/**
 * A point in the parameter plane of a surface, whose coordinates never change.
 */
public final class TrimPoint extends PlanePoint.AbstractPoint2 {
    /**
     * Changing the fields without changing this number breaks reading points that were serialized
     * earlier.
     */
    private static final long serialVersionUID = 1L;

    /** The first parameter. */
    public final double x;
    /** The second parameter. */
    public final double y;

    /** Creates the point of the parameters. */
    public TrimPoint(double x, double y) {
        this.x = x;
        this.y = y;
    }

    /** Returns the point of the AWT point's coordinates. */
    public static TrimPoint fromPoint2D(Point2D p) {
        return new TrimPoint(p.getX(), p.getY());
    }

    @Override
    public double getX() {
        return x;
    }

    @Override
    public double getY() {
        return y;
    }

    /** Returns the point as an AWT point. */
    public Point2D toPoint2D() {
        // A new AWT point on each call, so changes to it never reach this point.
        return new Point2D.Double(x, y);
    }
}
