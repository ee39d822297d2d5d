/*
 * Holds two homogeneous points built from a start and an end point and returns them through
 * asView; closed is false for every instance, and hasPoints reports whether neither point lies at
 * infinity.
 */
package unnamed;

public class PointPair {
  private final HomogeneousPoint3 first;
  private final HomogeneousPoint3 second;
  private final boolean closed;

  public PointPair(Point3 el, Point3 el2) {
    this.first = new MutableHomogeneousPoint4D(el);
    this.second = new MutableHomogeneousPoint4D(el2);
    closed = false;
  }

  public PointPair(EndpointPair endpoints) {
    this(endpoints.getStart(),endpoints.getEnd());
  }

  public HomogeneousPoint3 getFirst() {
    return first.asView();
  }

  public HomogeneousPoint3 getSecond() {
    return second.asView();
  }

  public boolean isClosed() {
    return closed;
  }

  public boolean hasPoints() {
    return !first.isAtInfinity() && !second.isAtInfinity();
  }
}
