package unnamed;

import java.awt.geom.Path2D;

/**
 * Collects line segments into one 2D path, scaled into target units. Segments shorter than the
 * flatness are dropped, and only every reduceFactor-th segment is kept.
 */
public class PathCollector {
    private final double flatness;
    private final double scale;
    private final int reduceFactor;
    private final Path2D.Double path = new Path2D.Double();
    private int count;
    private double lastX = Double.NaN;
    private double lastY = Double.NaN;

    /**
     * Creates an empty collector.
     */
    public PathCollector(final double flatness, final double scale, final int reduceFactor) {
        this.flatness = flatness;
        this.scale = scale;
        this.reduceFactor = Math.max(1, reduceFactor);
    }

    /**
     * Adds the segment from start to end (x and y are used), continuing the current subpath when
     * start is where the last segment ended.
     */
    public void addSegment(final Point3 start, final Point3 end) {
        if (count++ % reduceFactor != 0) {
            return;
        }
        final double x1 = start.getX() * scale, y1 = start.getY() * scale;
        final double x2 = end.getX() * scale, y2 = end.getY() * scale;
        if (Math.hypot(x2 - x1, y2 - y1) < flatness) {
            return;
        }
        if (x1 != lastX || y1 != lastY) {
            path.moveTo(x1, y1);
        }
        path.lineTo(x2, y2);
        lastX = x2;
        lastY = y2;
    }

    /**
     * Returns the collected path.
     */
    public Path2D getShape() {
        return path;
    }
}
