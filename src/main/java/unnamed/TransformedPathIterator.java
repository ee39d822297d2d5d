/*
 * Wraps a path iterator so that each segment's coordinates come out mapped by an AWT affine
 * transformation. Stepping, the done test and the winding rule go straight to the source; only
 * currentSegment changes the coordinates.
 */
package unnamed;

import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;

/**
 * A path iterator whose coordinates are mapped by an affine transformation.
 */
public class TransformedPathIterator implements PathIterator {

    private final PathIterator source;
    private final AffineTransform transform;

    /** Maps the segments of the source by the transformation. */
    public TransformedPathIterator(PathIterator source, AffineTransform transform) {
        this.source = source;
        this.transform = transform;
    }

    /**
     * Number of (x, y) points a segment type carries; SEG_CLOSE and unknown types give 0, so
     * nothing is transformed.
     */
    private static int points(int type) {
        switch (type) {
            case SEG_MOVETO:
            case SEG_LINETO:
                return 1;
            case SEG_QUADTO:
                return 2;
            case SEG_CUBICTO:
                return 3;
            default:
                return 0;
        }
    }

    @Override
    public int getWindingRule() {
        return source.getWindingRule();
    }

    @Override
    public boolean isDone() {
        return source.isDone();
    }

    @Override
    public void next() {
        source.next();
    }

    @Override
    public int currentSegment(float[] coords) {
        int type = source.currentSegment(coords);
        // Maps the points in place in the caller's array; a cubic maps 3 points, that is 6 values.
        transform.transform(coords, 0, coords, 0, points(type));
        return type;
    }

    @Override
    public int currentSegment(double[] coords) {
        int type = source.currentSegment(coords);
        transform.transform(coords, 0, coords, 0, points(type));
        return type;
    }
}
