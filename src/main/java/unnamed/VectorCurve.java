package unnamed;

public class VectorCurve
    extends SampledPoints<HomogeneousPoint3,MutableHomogeneousPoint4D,HomogeneousPoint3,Point3,Vector3D>
{

  /**
   * Creates a new VectorCurve.
   *
   * @param points control points
   */
  public VectorCurve(ListLike<? extends HomogeneousPoint3> points) {
    // Curve over 3D vectors, always using the 3D basis.
    super(BasisFactory.RATIONAL_3D, points);
  }

}
