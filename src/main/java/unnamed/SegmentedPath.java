package unnamed;

import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A path split into its single drawing segments: each line, quadratic or cubic piece becomes a
 * shape of its own that starts at the end of the piece before it.
 */
public class SegmentedPath {

    /**
     * One drawing segment of a path.
     */
    public static final class Segment {
        private final Path2D shape;

        Segment(Path2D shape) {
            this.shape = shape;
        }

        /** Returns the segment as an open shape from its start to its end point. */
        public Shape getShape() {
            return shape;
        }
    }

    private final List<Segment> segments = new ArrayList<>();

    /**
     * Splits the path. A closing segment becomes a line back to the start of its sub-path, unless
     * the sub-path already ends there.
     * @param path the path to split
     */
    public SegmentedPath(Shape path) {
        // Six slots fit the largest segment, a cubic with three points.
        final double[] c = new double[6];
        // The start and the current point begin at the origin, and a segment before any move
        // starts there.
        double startX = 0;
        double startY = 0;
        double x = 0;
        double y = 0;
        for (PathIterator it = path.getPathIterator(null); !it.isDone(); it.next()) {
            final int type = it.currentSegment(c);
            if (type == PathIterator.SEG_MOVETO) {
                // A move starts a new sub-path and makes no segment of its own.
                startX = x = c[0];
                startY = y = c[1];
                continue;
            }
            if (type == PathIterator.SEG_CLOSE) {
                // Exact comparison. A close after a sub-path that is already back at its start
                // adds no zero-length line.
                if (x == startX && y == startY) {
                    continue;
                }
                // Puts the start into c so that the default branch draws the closing line.
                c[0] = startX;
                c[1] = startY;
            }
            final Path2D.Double piece = new Path2D.Double();
            piece.moveTo(x, y);
            switch (type) {
                case PathIterator.SEG_QUADTO:
                    piece.quadTo(c[0], c[1], c[2], c[3]);
                    x = c[2];
                    y = c[3];
                    break;
                case PathIterator.SEG_CUBICTO:
                    piece.curveTo(c[0], c[1], c[2], c[3], c[4], c[5]);
                    x = c[4];
                    y = c[5];
                    break;
                // Handles both SEG_LINETO and the rewritten SEG_CLOSE.
                default:
                    piece.lineTo(c[0], c[1]);
                    x = c[0];
                    y = c[1];
                    break;
            }
            segments.add(new Segment(piece));
        }
    }

    /** Returns the segments in path order. */
    public List<Segment> getSegments() {
        // The view is read-only, but it shows the list built in the constructor.
        return Collections.unmodifiableList(segments);
    }
}
