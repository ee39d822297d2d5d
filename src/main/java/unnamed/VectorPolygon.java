package unnamed;

import java.util.Collection;
import java.util.List;

/**
 * Polygon of 3D vectors; every constructor fixes the basis to the 3D basis.
 */
public class VectorPolygon
    extends PointList<HomogeneousPoint3,MutableHomogeneousPoint4D,HomogeneousPoint3,Point3,Vector3D>
{

  /**
   * Creates a VectorPolygon
   *
   * @param items collection of items
   */
  public VectorPolygon(Collection<? extends HomogeneousPoint3> items) {
    super(BasisFactory.RATIONAL_3D, items);
  }

  /**
   * Creates a VectorPolygon
   *
   * @param items array of items
   */
  public VectorPolygon(HomogeneousPoint3... items) {
    super(BasisFactory.RATIONAL_3D, items);
  }

  @Override
  public VectorPolygon shallowCopy() {
    // All copy variants delegate to duplicate so they return equal new polygons.
    return duplicate();
  }

  /**
   * Creates a VectorPolygon from the given list.
   * <p>
   * <b>Used by {@link #withItems(List)}.</b>
   *
   * @param items list of items
   */
  private VectorPolygon(List<HomogeneousPoint3> items) {
    super(BasisFactory.RATIONAL_3D, items);
  }

  @Override
  protected VectorPolygon withItems(List<HomogeneousPoint3> items) {
    return new VectorPolygon(items);
  }

  public VectorPolygon duplicate() {
    // The cast picks the public collection constructor instead of the private list one.
    return new VectorPolygon((Collection<HomogeneousPoint3>) items);
  }

  @Override
  public PointList copy() {
    return duplicate();
  }

  @Override
  public ControlPolygon copyAsPointCollection() {
    return duplicate();
  }

}
