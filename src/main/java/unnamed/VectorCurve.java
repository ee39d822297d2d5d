package unnamed;

public class VectorCurve
    extends SampledPoints<Space2,MutableHomogeneousPoint4D,Space2,Point3,Vector3D>
{

  /**
   * Creates a new VectorCurve.
   *
   * @param points control points
   */
  public VectorCurve(PointList4<? extends Space2> points) {
    // Curve over 3D vectors, always using the 3D basis.
    super(BasisFactory.RATIONAL_3D, points);
  }

}
