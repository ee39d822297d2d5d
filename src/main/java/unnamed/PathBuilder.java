package unnamed;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.IllegalPathStateException;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;

/** A builder API for {@code Shape} objects. */
public interface PathBuilder extends Shape {
  WindingRule getWindingRule();

  void setWindingRule(WindingRule rule);

  void moveTo(double x, double y);

  default void moveTo(PlanePoint point) {
    moveTo(point.getX(), point.getY());
  }

  default void moveTo(Point3 point) {
    moveTo(point.getX(), point.getY());
  }

  void lineTo(double x, double y);

  default void lineTo(PlanePoint point) {
    lineTo(point.getX(), point.getY());
  }

  default void lineTo(Point3 point) {
    lineTo(point.getX(), point.getY());
  }

  // Adds a curve segment to the path using a control point and ending coordinate of the quad curve.
  void quadTo(double ctrlX, double ctrlY, double endX, double endY);

  default void quadTo(PlanePoint control, PlanePoint end) {
    quadTo(control.getX(), control.getY(), end.getX(), end.getY());
  }

  // Adds a curve segment to this path using two control points and a ending coordinate of the
  // cubic curve.
  void curveTo(double control1X, double control1Y,
               double control2X, double control2Y,
               double endX, double endY);

  default void curveTo(PlanePoint control1, PlanePoint control2, PlanePoint end) {
    curveTo(control1.getX(), control1.getY(),
            control2.getX(), control2.getY(),
            end.getX(), end.getY());
  }

  default void arcTo(double x, double y, Angle angle) {
    arcTo(PlanePoint.of(x, y), angle);
  }

  default void arcTo(PlanePoint to, Angle angle) {
    // Checks only the upper bound of the extent; negative extents pass this test.
    if (angle.getExtent().getDegrees() > 360) throw new IllegalArgumentException("Angle must not exceed ±360°: " + angle);
    // A zero angle, or a zero-length chord below, draws nothing and needs no current point.
    if (angle.isZero()) return;
    PlanePoint from = getCurrentPoint();
    if (from == null) throw new IllegalPathStateException("Missing initial moveto in path definition");
    Vector2 chord = to.vectorFrom(from);
    double chordLengthSquared = chord.lengthSquared();
    if (chordLengthSquared == 0) return; // Don't draw if only zero-length segment
    // Chord length c and angle a give r² = c² / (2(1 - cos a)); for a 90° arc with c² = 2, r² = 1.
    double rSquared = chordLengthSquared / 2 / (1 - angle.cos());
    double radius = Math.sqrt(rSquared);

    Angle halfStart = angle.scale(.5);
    Angle halfRot = Angle.UNIT.rotate(halfStart);
    double halfRotCos = halfRot.cos();

    // Distance from the chord midpoint to the center along the normal, derived from the half
    // angle.
    double distanceToCenter = radius * halfRotCos;

    // Perpendicular to the chord, scaled to unit length and then to the center distance.
    Vector2 normal = Vector2.of(-chord.getY(), chord.getX()).normalize();
    normal = normal.scaleBy(distanceToCenter);

    // Center of the arc: middle of the chord moved along its normal
    PlanePoint mid =
      from.add(chord.scaleBy(0.5)).add(normal);

    Vector2 startDir = from.vectorFrom(mid);
    Angle startRot = startDir.toPolar();

    assert startRot != null;

    // Arc2D takes the bounding square of the circle and angles in degrees; the start angle is the
    // polar angle of from-to-center.
    Arc2D.Double arc = new Arc2D.Double(
      mid.getX() - radius,
      mid.getY() - radius,
      2 * radius,
      2 * radius,
      startRot.getDegrees(),
      angle.getDegrees(),
      Arc2D.OPEN
    );

    // connect = true joins the arc to the current point instead of starting a new subpath.
    append(arc, true);
  }

  // Closes the current path by drawing a line from its end point to its start point.
  void closePath();

  void append(Shape s, boolean connect);

  void append(PathIterator it, boolean connect);

  Point2D getLastPoint2D();

  /** Returns the start point of the path, or {@code null} if the path is empty. */
  default PlanePoint getFirstPoint() {
    final PathIterator it = getPathIterator(null);
    if (it.isDone()) return null;
    final double[] coords = new double[6];
    it.currentSegment(coords);
    return PlanePoint.of(coords[0], coords[1]);
  }

  default PlanePoint getLastPoint() {
    Point2D point = getLastPoint2D();
    return point != null ? PlanePoint.fromPoint2D(point) : null;
  }

  Point2D getCurrentPoint2D();

  default PlanePoint getCurrentPoint() {
    Point2D point = getCurrentPoint2D();
    return point != null ? PlanePoint.fromPoint2D(point) : null;
  }

  void reset();

  void endPath();

  void transform(AffineTransform tx);

  PathBuilder createTransformed(AffineTransform at);

  boolean isEmpty();

  int getSegmentCount();

  void rewind();

  void trimToSize();

  default BoundingBox getSegments() {
    return Shapes.bounds(this);
  }
}
