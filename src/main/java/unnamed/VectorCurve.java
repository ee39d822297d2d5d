package unnamed;

public class VectorCurve
    extends SampledPoints<DV,MutableHomogeneousPoint4D,DV,Point3,Vector3D>
{

  /**
   * Creates a new VectorCurve.
   *
   * @param points control points
   */
  public VectorCurve(PointList4<? extends DV> points) {
    // Curve over 3D vectors, always using the 3D basis.
    super(BasisFactory.BASIS_3D, points);
  }

}
