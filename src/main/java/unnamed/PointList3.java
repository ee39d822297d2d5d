package unnamed;

/**
 * Sampled points of a curve in space, evaluated with the non-rational 3D basis.
 */
public class PointList3 extends SampledPoints<Point3, Point3D, Vector3D, Point3, Vector3D> {

    /**
     * Creates the sampled points.
     *
     * @param points the points
     */
    public PointList3(ListLike<? extends Point3> points) {
        // Fixes the basis to NONRATIONAL_3D, so callers cannot choose another one.
        super(BasisFactory.NONRATIONAL_3D, points);
    }
}
