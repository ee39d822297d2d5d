package unnamed;

/** Point backed by an entry of a {@link PointArrayView}. */
class PackedPoint extends PlanePoint.AbstractPoint2 {
  final int index;
  final PointArrayView points;

  PackedPoint(PointArrayView points, int index) {
    this.points = points;
    this.index = index;
  }

  @Override
  public double getX() {
    return points.coords[2 * index];
  }

  @Override
  public double getY() {
    return points.coords[2 * index + 1];
  }
}
