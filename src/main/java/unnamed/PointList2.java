package unnamed;

/**
 * Sampled points of a curve in the plane, evaluated with the non-rational 2D basis.
 */
public class PointList2 extends SampledPoints<PlanePoint, MutablePoint, Vector2, PlanePoint, Vector2> {

    /**
     * Creates the sampled points.
     *
     * @param points the points
     */
    public PointList2(ListLike<? extends PlanePoint> points) {
        // Fixes the basis to NONRATIONAL_2D, so callers cannot choose another one.
        super(BasisFactory.NONRATIONAL_2D, points);
    }
}
