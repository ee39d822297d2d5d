package unnamed;

public class PointCurve
    extends SampledPoints<HomogeneousPoint2,MutableHomogeneousPoint3D,HomogeneousPoint2,PlanePoint,Vector2>
{

  /**
   * Creates a new point curve.
   *
   * @param points control points
   */
  public PointCurve(ListLike<? extends HomogeneousPoint2> points) {
    // Curve over 2D points, always using the 2D basis.
    super(BasisFactory.RATIONAL_2D, points);
  }
}
