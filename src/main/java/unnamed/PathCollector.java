package unnamed;

/**
 * Collects the line segments of a view, given in eye coordinates (the eye at the origin looking
 * along -z), that lie between two depths, and finds the view direction and angles under which all
 * of them can be seen.
 */
public class PathCollector {
    /**
     * Both depths are z values, so back is at most front. With front below 0, every kept point has
     * depth -z above 0, and the divisions in addPoint never meet zero.
     */
    private final double back;
    private final double front;
    private final int resolution;
    /** Extreme points: x/-z and y/-z smallest and largest, with their coordinates. */
    private double minTx = Double.POSITIVE_INFINITY, maxTx = Double.NEGATIVE_INFINITY;
    private double minTy = Double.POSITIVE_INFINITY, maxTy = Double.NEGATIVE_INFINITY;
    private double xAtMinTx, zAtMinTx, xAtMaxTx, zAtMaxTx;
    private double yAtMinTy, zAtMinTy, yAtMaxTy, zAtMaxTy;
    private boolean hits;

    /**
     * Creates an empty collector.
     *
     * @param back       the farthest depth taken into account (most negative z)
     * @param front      the nearest depth taken into account, below 0
     * @param resolution angles are rounded up to multiples of pi/resolution
     */
    public PathCollector(final double back, final double front, final int resolution) {
        this.back = back;
        this.front = front;
        // At least 1, so the rounding step in round is at most pi and never infinite.
        this.resolution = Math.max(1, resolution);
    }

    /**
     * Adds the part of the segment between the two depths.
     */
    public void addSegment(final Point3 start, final Point3 end) {
        double t0 = 0, t1 = 1;
        final double z0 = start.getZ(), dz = end.getZ() - z0;
        // clip the segment parameter to back <= z <= front
        if (dz == 0) {
            if (z0 < back || z0 > front) {
                return;
            }
        } else {
            // ta and tb are where the segment crosses back and front, and min/max sorts them
            // whatever the sign of dz. Example: z from -1 to -11, back -10, front -2: ta 0.9, tb
            // 0.1, so t runs from 0.1 to 0.9.
            final double ta = (back - z0) / dz, tb = (front - z0) / dz;
            t0 = Math.max(t0, Math.min(ta, tb));
            t1 = Math.min(t1, Math.max(ta, tb));
            if (t0 > t1) {
                return;
            }
        }
        // Only the two ends of the clipped piece are needed. With depth above 0, a segment
        // projects to a segment, so x/d and y/d are extreme at its ends. When t0 equals t1, a
        // single touching point is added twice.
        addPoint(start, end, t0);
        addPoint(start, end, t1);
    }

    private void addPoint(final Point3 a, final Point3 b, final double t) {
        final double x = a.getX() + t * (b.getX() - a.getX());
        final double y = a.getY() + t * (b.getY() - a.getY());
        // d is the positive depth -z. The zAt fields hold this d, not z.
        final double d = -(a.getZ() + t * (b.getZ() - a.getZ()));
        final double tx = x / d, ty = y / d;
        hits = true;
        if (tx < minTx) { minTx = tx; xAtMinTx = x; zAtMinTx = d; }
        if (tx > maxTx) { maxTx = tx; xAtMaxTx = x; zAtMaxTx = d; }
        if (ty < minTy) { minTy = ty; yAtMinTy = y; zAtMinTy = d; }
        if (ty > maxTy) { maxTy = ty; yAtMaxTy = y; zAtMaxTy = d; }
    }

    /**
     * Tells whether any segment lay between the depths.
     */
    public boolean hasHits() {
        return hits;
    }

    /**
     * Returns the view that sees every collected point.
     *
     * @param margin   extra angle added on each side, in radians
     * @param centered whether the view keeps looking along -z instead of being shifted sideways
     * @return the view, or null when nothing was collected
     */
    public Hit hitAt(final double margin, final boolean centered) {
        if (!hits) {
            return null;
        }
        // The shift puts the extreme points at equal angles on both sides: solving
        // (x1 - c) / d1 = -(x2 - c) / d2 for c.
        final double cx = centered ? 0 : (xAtMinTx / zAtMinTx + xAtMaxTx / zAtMaxTx) / (1 / zAtMinTx + 1 / zAtMaxTx);
        final double cy = centered ? 0 : (yAtMinTy / zAtMinTy + yAtMaxTy / zAtMaxTy) / (1 / zAtMinTy + 1 / zAtMaxTy);
        // The wider side sets the half angle, and the opening angle is twice it.
        final double h = Math.max(Math.atan((xAtMaxTx - cx) / zAtMaxTx), Math.atan((cx - xAtMinTx) / zAtMinTx));
        final double v = Math.max(Math.atan((yAtMaxTy - cy) / zAtMaxTy), Math.atan((cy - yAtMinTy) / zAtMinTy));
        return new Hit(cx, cy, round(2 * (h + margin)), round(2 * (v + margin)));
    }

    private double round(final double angle) {
        final double step = Math.PI / resolution;
        // Rounds up, never down, so the opening does not shrink. Example: resolution 8, angle 0.5:
        // step pi/8 ≈ 0.393, 0.5 / 0.393 ≈ 1.27, ceil gives 2, result pi/4 ≈ 0.785.
        return Math.ceil(angle / step) * step;
    }

    /**
     * A view found by {@link #hitAt}: its sideways shift and its opening angles.
     */
    public static final class Hit {
        private final double x, y, horizontal, vertical;

        Hit(final double x, final double y, final double horizontal, final double vertical) {
            this.x = x;
            this.y = y;
            this.horizontal = horizontal;
            this.vertical = vertical;
        }

        /** Returns the sideways shift of the view along x. */
        public double getX() {
            return x;
        }

        /** Returns the sideways shift of the view along y. */
        public double getY() {
            return y;
        }

        /** Returns the horizontal opening angle in radians. */
        public double getHorizontal() {
            return horizontal;
        }

        /** Returns the vertical opening angle in radians. */
        public double getVertical() {
            return vertical;
        }
    }
}
