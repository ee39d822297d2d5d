package unnamed;

/**
 * Sampled points of a curve in the plane, evaluated with the non-rational 2D basis.
 */
public class PointList2 extends SampledPoints<Point23, MutablePoint, Vector2, Point23, Vector2> {

    /**
     * Creates the sampled points.
     *
     * @param points the points
     */
    public PointList2(PointList4<? extends Point23> points) {
        super(BasisFactory.NONRATIONAL_2D, points);
    }
}
