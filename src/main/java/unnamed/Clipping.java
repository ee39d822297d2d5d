package unnamed;

/**
 * Tests and combines axis-aligned bounds.
 */
public final class Clipping {
    private Clipping() {
    }

    /**
     * Tells whether two valid bounds share at least one point; touching boxes overlap.
     */
    public static boolean overlaps(final Bounds3D a, final Bounds3D b) {
        // Invalid bounds never overlap anything, not even themselves.
        if (!a.isValid() || !b.isValid()) {
            return false;
        }
        final Point3 aMin = a.getMin(), aMax = a.getMax(), bMin = b.getMin(), bMax = b.getMax();
        // With <=, touching counts: boxes spanning x 0..1 and 1..2 overlap at x = 1.
        return aMin.getX() <= bMax.getX() && bMin.getX() <= aMax.getX()
                && aMin.getY() <= bMax.getY() && bMin.getY() <= aMax.getY()
                && aMin.getZ() <= bMax.getZ() && bMin.getZ() <= aMax.getZ();
    }

    /**
     * Returns the common part of two bounds, empty when they do not overlap.
     */
    public static Bounds3D intersect(final Bounds3D a, final Bounds3D b) {
        final Bounds3DBuilder result = new Bounds3DBuilder();
        // Without overlap no point is added, so the builder stays empty. Touching boxes give a
        // flat result.
        if (overlaps(a, b)) {
            final Point3 aMin = a.getMin(), aMax = a.getMax(), bMin = b.getMin(), bMax = b.getMax();
            result.add(new Point3D(Math.max(aMin.getX(), bMin.getX()), Math.max(aMin.getY(), bMin.getY()),
                    Math.max(aMin.getZ(), bMin.getZ())));
            result.add(new Point3D(Math.min(aMax.getX(), bMax.getX()), Math.min(aMax.getY(), bMax.getY()),
                    Math.min(aMax.getZ(), bMax.getZ())));
        }
        return result;
    }
}
