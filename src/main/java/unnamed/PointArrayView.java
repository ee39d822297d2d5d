package unnamed;

/** Read only view over a flat array of coordinates. */
final class PointArrayView extends ListLike.Base {
  final int count;
  final double[] coords;

  PointArrayView(int count, double[] coords) {
    this.count = count;
    this.coords = coords;
  }

  @Override
  public int size() {
    return count;
  }

  /**
   * Returns a live view; later changes to coords show through the point.
   */
  public PlanePoint pointAt(int index) {
    return new PackedPoint(this, index);
  }

  @Override
  public Object get(int index) {
    return pointAt(index);
  }
}
