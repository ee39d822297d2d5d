/*
 * Shared base for segments: it computes the control bounding box lazily from visitPoints, caches
 * it, and supplies a tolerant unit-interval test.
 */
package unnamed;

abstract class SegmentBase implements Segment {

    private BoundingBox cachedBounds;

    @Override
    public synchronized BoundingBox getControlBox() {
        if (cachedBounds == null) {
            BoundsBuilder bb = new BoundsBuilder();
            visitPoints(bb);
            cachedBounds = bb.isBounded() ? new SimpleBounds2D(bb.getMin(), bb.getMax()) : BoundingBox.EMPTY;
        }
        return cachedBounds;
    }

    /**
     * Allows 1e-8 either side of [0, 1], so -5e-9 passes but -2e-8 does not.
     */
    static boolean isUnitInterval(double t) {
        return t > -1e-8 && t < 1 + 1e-8;
    }

}
