/*
 * Static planar geometry helpers. They compute parametric line intersections and cross-product
 * orientation, test whether a point lies within an angular cone, and check segment-segment,
 * segment-rectangle and rectangle-rectangle overlap. They also elevate a quadratic curve to a
 * cubic one in place. lineIntersectsRect sorts both end points into outcode bits and calls
 * segmentsIntersect only for the rectangle edges that the outcodes leave undecided.
 */
package unnamed;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class ShapeGeometry {
  /**
   * Holds the parameters of an intersection. The point is start1 + t·direction1, which equals
   * start2 + u·direction2.
   */
  public static class IntersectionResult {
    public double t, u;

    /**
     * Both ends are inclusive, so an intersection exactly at a segment end point still counts as
     * on the segments.
     */
    public boolean isOnSegments() {
      return t >= 0.0 && t <= 1.0 && u >= 0.0 && u <= 1.0;
    }
  }

  public static IntersectionResult lineIntersection(
    PlanePoint start1, Vector2 direction1,
    PlanePoint start2, Vector2 direction2
  ) {
    double x1 = start1.getX();
    double y1 = start1.getY();

    double dx1 = direction1.getX();
    double dy1 = direction1.getY();

    double x2 = start2.getX();
    double y2 = start2.getY();

    double dx2 = direction2.getX();
    double dy2 = direction2.getY();

    // Returns null when the directions are parallel.
    return intersectLinesInto(x1, y1, dx1, dy1, x2, y2, dx2, dy2, null);
  }

  public static IntersectionResult intersectLinesInto(
    double x1, double y1, double dx1, double dy1,
    double x2, double y2, double dx2, double dy2,
    IntersectionResult result
  ) {
    double denom = dx1 * dy2 - dy1 * dx2;
    // A zero cross product of the directions means the lines are parallel or a direction is
    // zero-length. Because the comparison is exact, nearly parallel lines give very large
    // parameters instead of null.
    if (denom == 0.0) {
      return null;
    }

    // A caller-supplied result is filled in place, so repeated queries can avoid allocating.
    if (result == null) {
      result = new IntersectionResult();
    }

    final double a = x1 - x2;
    final double b = y1 - y2;
    final double c = x2 - x1;
    final double d = y2 - y1;

    // These are Cramer's-rule solutions. Example: the line from (0,0) along (2,0) and the line
    // from (1,-1) along (0,2) give denom = 4, t = 0.5 and u = 0.5, which is the point (1,0).
    result.t = -(a * dy2 - b * dx2) / denom;
    result.u = +(c * dy1 - d * dx1) / denom;
    return result;
  }

  public static IntersectionResult intersectLines(
    double x1, double y1, double dx1, double dy1,
    double x2, double y2, double dx2, double dy2
  ) {
    return intersectLinesInto(x1, y1, dx1, dy1, x2, y2, dx2, dy2, null);
  }

  /**
   * Cross product of the vectors from a to b and from a to p; zero when the three points are
   * collinear, its sign tells on which side of the line a-b the point p lies.
   */
  public static double crossProduct(double ax, double ay, double bx, double by, double px, double py) {
    // Example: a = (0,0), b = (1,0) and p = (0,1) give 1, while p = (0,-1) gives -1.
    return ((bx - ax) * (py - ay) - (by - ay) * (px - ax));
  }

  /** Checks whether the angle between the vectors a-p and a-b does not exceed coneSize. */
  public static boolean withinAngle(
    double px, double py,
    double ax, double ay,
    double bx, double by,
    Angle coneSize
  ) {
    Vector2 va = new Vector2Impl(px - ax, py - ay);
    // When p or b coincides with a, no angle is defined, and the point is accepted.
    if (va.isZero()) return true;

    Vector2 vb = new Vector2Impl(bx - ax, by - ay);
    if (vb.isZero()) return true;

    double cos = va.dot(vb) / (va.length() * vb.length());

    // Clamp rounding errors into the valid range of the cosine
    if (cos < -1) {
      if (cos >= -1.00000000000001) {
        cos = -1;
      }
    } else if (cos > 1) {
      if (cos <= 1.00000000000001) {
        cos = 1;
      }
    }
    Angle between = Angle.ZERO.rotate(Angle.fromCos(cos));

    // The test is inclusive: an angle exactly equal to coneSize passes.
    return Angle.COMPARATOR.compare(between, coneSize) <= 0;
  }

  public static boolean withinAngle(Point2D p, Point2D a, Point2D b, Angle angle) {
    return withinAngle(
      p.getX(), p.getY(),
      a.getX(), a.getY(),
      b.getX(), b.getY(),
      angle
    );
  }

  public static boolean withinAngle(Coord2D p, Coord2D a, Coord2D b, Angle angle) {
    return withinAngle(
      p.getX(), p.getY(),
      a.getX(), a.getY(),
      b.getX(), b.getY(),
      angle
    );
  }

  public static boolean segmentsIntersect(double x1, double y1, double x2, double y2, double x3, double y3, double x4, double y4) {
    double denom;
    double dx1 = x2 - x1;
    double dx2 = x4 - x3;
    double numer1;
    {
      double dy1 = y2 - y1;
      double dy2 = y4 - y3;
      // A zero denominator means the segments are parallel or collinear. Overlapping collinear
      // segments therefore fall through to false.
      denom = dx2 * dy1 - dy2 * dx1;
      if (denom != 0) {
        // The segments intersect if both parameters t and u are within 0..1
        numer1 = (x1 - x3) * dy1 - dx1 * (y1 - y3);
        // Here t is the position on the second segment and u the position on the first. Example:
        // (0,0)-(2,2) against (0,2)-(2,0) gives denom = 8, t = 0.5 and u = 0.5. If t is out of
        // range, u is never computed.
        double t = numer1 / denom;
        if (!(t >= 0 && t <= 1)) return false;

        double u = ((y3 - y1) * dx2 - dy2 * (x3 - x1)) / denom;
        return u >= 0 && u <= 1;
      }
    }

    return false;
  }

  public static boolean lineIntersectsRect(double x1, double y1, double x2, double y2, double rectX, double rectY, double rectW, double rectH) {
    // Normalize the rectangle, width and height may be negative
    final double rx1;
    final double rx2;
    // Example: rectX = 5 with rectW = -2 gives the x range 3..5.
    if (rectW < 0) {
      rx1 = rectX + rectW;
      rx2 = rectX;
    } else {
      rx1 = rectX;
      rx2 = rectX + rectW;
    }
    final double ry1;
    final double ry2;
    if (rectH < 0) {
      ry1 = rectY + rectH;
      ry2 = rectY;
    } else {
      ry1 = rectY;
      ry2 = rectY + rectH;
    }

    // Each end point gets exactly one x bit (0x01 left, 0x02 inside, 0x04 right) and one y bit
    // (0x10 above, 0x20 inside, 0x40 below). The high edges use >=, so a point on the right or
    // bottom edge counts as outside.
    int out1 = 0x00;
    int out2 = 0x00;

    if (x1 < rx1) out1 |= 0x01; // left
    else if (x1 >= rx2) out1 |= 0x04; // right
    else out1 |= 0x02; // x inside

    if (y1 < ry1) out1 |= 0x10; // top
    else if (y1 >= ry2) out1 |= 0x40; // bottom
    else out1 |= 0x20; // y inside

    if (x2 < rx1) out2 |= 0x01; // left
    else if (x2 >= rx2) out2 |= 0x04; // right
    else out2 |= 0x02; // x inside

    if (y2 < ry1) out2 |= 0x10; // top
    else if (y2 >= ry2) out2 |= 0x40; // bottom
    else out2 |= 0x20; // y inside

    final int all = out1 | out2;

    if ((all & 0x00000055) == 0x00) {
      // Both end points inside
      return true;
    }

    // A zero result under mask 0x03 means both points are right of the rectangle. A zero result
    // under mask 0x06 means both are left of it.
    if ((all & 0x03) == 0x00 || (all & 0x06) == 0x00) {
      // Horizontally outside
      return false;
    }

    if ((all & 0x30) == 0x00 || (all & 0x60) == 0x00) {
      // Vertically outside
      return false;
    }

    // Code 0x22 marks an end point strictly inside the rectangle, which proves a hit. Example:
    // (-1,0.5)-(2,0.5) against the unit square gives codes 0x21 and 0x24, so the left and right
    // edges are tested and the left edge is hit.
    if (out1 != 0x22 && out2 != 0x22) {
      if (all == 0x00) {
        return false;
      }

      // Test the edges that lie between the end points
      if ((all & 0x01) != 0) {
        if (segmentsIntersect(x1, y1, x2, y2, rx1, ry1, rx1, ry2)) {
          return true;
        }
      }
      if ((all & 0x04) != 0) {
        if (segmentsIntersect(x1, y1, x2, y2, rx2, ry1, rx2, ry2)) {
          return true;
        }
      }
      if ((all & 0x10) != 0) {
        if (segmentsIntersect(x1, y1, x2, y2, rx1, ry1, rx2, ry1)) {
          return true;
        }
      }
      if ((all & 0x40) != 0) {
        if (segmentsIntersect(x1, y1, x2, y2, rx1, ry2, rx2, ry2)) {
          return true;
        }
      }
      return false;
    }

    return true;
  }

  public static boolean lineIntersectsRect(double x1, double y1, double x2, double y2, Rectangle2D rect) {
    return lineIntersectsRect(x1, y1, x2, y2, rect.getX(), rect.getY(), rect.getWidth(), rect.getHeight());
  }

  public static boolean rectIntersects(double ax, double ay, double aw, double ah, double bx, double by, double bw, double bh) {
    final double aX1, aX2, aY1, aY2;
    if (aw < 0) {
      aX1 = ax + aw;
      aX2 = ax;
    } else {
      aX1 = ax;
      aX2 = ax + aw;
    }
    if (ah < 0) {
      aY1 = ay + ah;
      aY2 = ay;
    } else {
      aY1 = ay;
      aY2 = ay + ah;
    }
    final double bX1, bX2, bY1, bY2;
    if (bw < 0) {
      bX1 = bx + bw;
      bX2 = bx;
    } else {
      bX1 = bx;
      bX2 = bx + bw;
    }
    if (bh < 0) {
      bY1 = by + bh;
      bY2 = by;
    } else {
      bY1 = by;
      bY2 = by + bh;
    }
    // The comparisons are inclusive, so rectangles that only share an edge or corner count as
    // intersecting.
    return bX2 >= aX1
        && bY2 >= aY1
        && bX1 <= aX2
        && bY1 <= aY2;
  }

  public static boolean rectIntersects(Rectangle2D a, Rectangle2D b) {
    return rectIntersects(
      a.getX(), a.getY(), a.getWidth(), a.getHeight(),
      b.getX(), b.getY(), b.getWidth(), b.getHeight()
    );
  }

  public static void quadToCubic(double startX, double startY, double[] coords) {
    // All inputs are read into locals first, because the same array is overwritten in place with
    // the cubic control points and end point; it needs at least six entries.
    final double qx = coords[0];
    final double qy = coords[1];

    final double q4x = coords[2];
    final double q4y = coords[3];

    // Degree elevation of a quadratic curve to a cubic one; the end point moves to coords[4..5]
    final double c1 = 2;
    final double c3 = 3;
    final double c4 = coords[4] = q4x;
    final double c5 = coords[5] = q4y;
    // Each cubic control point is (endpoint + 2·q) / 3. Example: start (0,0), q (3,3) and end
    // (6,0) give controls (2,2) and (4,2).
    coords[0] = (startX + c1 * qx) / c3;
    coords[1] = (startY + c1 * qy) / c3;
    coords[2] = (c4 + c1 * qx) / c3;
    coords[3] = (c5 + c1 * qy) / c3;
  }
}
