package unnamed;

public class PointCurve
    extends SampledPoints<DP,MutableHomogeneousPoint3D,DP,Point23,Vector2>
{

  /**
   * Creates a new point curve.
   *
   * @param points control points
   */
  public PointCurve(PointList4<? extends DP> points) {
    // Curve over 2D points, always using the 2D basis.
    super(BasisFactory.BASIS_2D, points);
  }
}
