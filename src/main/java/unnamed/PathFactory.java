package unnamed;

import java.awt.Shape;
import java.awt.geom.Path2D;

/**
 * Builds drawable shapes from point sequences.
 */
public final class PathFactory {
    private PathFactory() {
    }

    /**
     * Creates a polyline shape through the x and y of the given points, closed on request. No
     * points give an empty shape.
     */
    public static TransformedShape<Shape> create(final Iterable<? extends Point3> points, final boolean closed) {
        // The path takes only x and y, so any z of the points is dropped.
        final Path2D.Double path = new Path2D.Double();
        boolean first = true;
        for (final Point3 p : points) {
            if (first) {
                path.moveTo(p.getX(), p.getY());
                first = false;
            } else {
                path.lineTo(p.getX(), p.getY());
            }
        }
        // first is still true only when points was empty, so an empty path gets no close segment
        // and stays empty.
        if (closed && !first) {
            path.closePath();
        }
        return new TransformedShape<>(path, false);
    }
}
