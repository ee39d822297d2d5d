/*
 * Builds a drawable path, either by delegating to the base path or by copying another shape
 * segment by segment through a Transform or an Affine2D. The copying constructors keep the
 * source's winding rule, map every control and end point, and replay the segments with moveTo,
 * lineTo, quadTo, curveTo and closePath. The containment tests reject paths of fewer than two
 * segments before using Path2D's static tests. The intersection test flattens the path into
 * polyline contours and checks each one against the rectangle.
 */
package unnamed;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;

/**
 * A path whose {@link #contains(double, double)} and {@link #contains(double, double, double, double)}
 * calls return {@code false} for paths with fewer than two segments.
 */
class ImprovedGeneralPath extends AbstractPathBase {
  public ImprovedGeneralPath() {
  }

  public ImprovedGeneralPath(WindingRule windingRule) {
    super(windingRule);
  }

  /**
   * Creates an empty path with the specified winding rule and the specified initial capacity.
   *
   * @param windingRule    The winding rule used to test the inside-ness of a path.
   * @param initialCapacity The initial capacity of the path storage.
   */
  public ImprovedGeneralPath(WindingRule windingRule, int initialCapacity) {
    super(windingRule, initialCapacity);
  }

  public ImprovedGeneralPath(Shape s) {
    super(s);
  }

  public ImprovedGeneralPath(Shape shape, Transform transform) {
    // The iterator is taken without an AffineTransform, so it yields raw shape coordinates; each
    // point is mapped by the given transform instead.
    PathIterator pathIterator = shape.getPathIterator(null);
    setWindingRule(WindingRule.fromInt(pathIterator.getWindingRule()));
    final double[] buffer = new double[6];
    // One scratch point is reused for every coordinate. It is set with z = 0 because the source
    // shape is planar.
    Point3D p = new Point3D();
    while (!pathIterator.isDone()) {
      switch (pathIterator.currentSegment(buffer)) {
        case PathIterator.SEG_MOVETO:
          p.set(buffer[0], buffer[1], 0);
          transform.apply(p);
          moveTo(p);
          break;
        case PathIterator.SEG_LINETO:
          p.set(buffer[0], buffer[1], 0);
          transform.apply(p);
          lineTo(p);
          break;
        case PathIterator.SEG_QUADTO: {
          p.set(buffer[0], buffer[1], 0);
          transform.apply(p);
          // The mapped control point is copied into locals before the scratch point is overwritten
          // by the end point.
          double c0x = p.x, c0y = p.y;
          p.set(buffer[2], buffer[3], 0);
          transform.apply(p);
          double c3x = p.x, c3y = p.y;
          // PathIterator stores a quad's control point in buffer[0..1] and its end point in
          // buffer[2..3], so they are passed in that order.
          quadTo(c0x, c0y, c3x, c3y);
          break;
        }
        case PathIterator.SEG_CUBICTO: {
          p.set(buffer[0], buffer[1], 0);
          transform.apply(p);
          double c0x = p.x, c0y = p.y;
          p.set(buffer[2], buffer[3], 0);
          transform.apply(p);
          double c1x = p.x, c1y = p.y;
          p.set(buffer[4], buffer[5], 0);
          transform.apply(p);
          double c3x = p.x, c3y = p.y;
          curveTo(c0x, c0y, c1x, c1y, c3x, c3y);
          break;
        }
        case PathIterator.SEG_CLOSE:
          closePath();
          break;
      }
      pathIterator.next();
    }
  }


  public ImprovedGeneralPath(
    Shape shape,
    Affine2D affine
  ) {
    PathIterator pathIterator = shape.getPathIterator(null);
    setWindingRule(WindingRule.fromInt(pathIterator.getWindingRule()));
    final double[] buffer = new double[6];
    // This walk matches the Transform constructor, but it uses a 2D scratch point mapped in place
    // by the affine.
    MutablePoint p = new MutablePoint();
    while (!pathIterator.isDone()) {
      switch (pathIterator.currentSegment(buffer)) {
        case PathIterator.SEG_MOVETO:
          p.set(buffer[0], buffer[1]);
          affine.transformInPlace(p);
          moveTo(p);
          break;
        case PathIterator.SEG_LINETO:
          p.set(buffer[0], buffer[1]);
          affine.transformInPlace(p);
          lineTo(p);
          break;
        case PathIterator.SEG_QUADTO: {
          p.set(buffer[0], buffer[1]);
          affine.transformInPlace(p);
          double c0x = p.x, c0y = p.y;
          p.set(buffer[2], buffer[3]);
          affine.transformInPlace(p);
          double c3x = p.x, c3y = p.y;
          quadTo(c0x, c0y, c3x, c3y);
          break;
        }
        case PathIterator.SEG_CUBICTO: {
          p.set(buffer[0], buffer[1]);
          affine.transformInPlace(p);
          double c0x = p.x, c0y = p.y;
          p.set(buffer[2], buffer[3]);
          affine.transformInPlace(p);
          double c1x = p.x, c1y = p.y;
          p.set(buffer[4], buffer[5]);
          affine.transformInPlace(p);
          double c3x = p.x, c3y = p.y;
          curveTo(c0x, c0y, c1x, c1y, c3x, c3y);
          break;
        }
        case PathIterator.SEG_CLOSE:
          closePath();
          break;
      }
      pathIterator.next();
    }
  }

  public ImprovedGeneralPath(ImprovedGeneralPath shape) {
    super(shape);
  }

  @Override
  public boolean contains(double x, double y) {
    // A path made of a single moveTo has one segment and encloses no area, so it reports false
    // without consulting Path2D.
    if (countSegments() < 2) {
      return false;
    }
    // Path2D's static test applies the winding rule reported by this path's iterator.
    return Path2D.contains(getPathIterator(null), x, y);
  }

  @Override
  public boolean contains(double x, double y, double w, double h) {
    if (countSegments() < 2) {
      return false;
    }
    // A rectangle that does not fit inside the path's bounds cannot be contained, so the more
    // costly iterator walk is skipped.
    if (getBounds2D().contains(x, y, w, h)) {
      return Path2D.contains(getPathIterator(null), x, y, w, h);
    }
    return false;
  }

  @Override
  public boolean intersects(double x, double y, double w, double h) {
    Rectangle2D bounds = this.getBounds2D();
    // A straight horizontal or vertical path has bounds with zero width or height.
    // Rectangle2D.intersects treats such empty bounds as touching nothing, so these paths go
    // straight to the contour test.
    if ((bounds.getWidth() == 0) || (bounds.getHeight() == 0) || bounds.intersects(x, y, w, h)) {
      // The first contour that touches the rectangle decides the result. If none touches it, the
      // method returns false.
      for (Contour contour : Shapes.toPolylines(this)) {
        if (contour.intersects(x, y, w, h)) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  public PathBuilder createTransformed(AffineTransform at) {
    // The path is copied first so that the receiver stays unchanged. A null transform yields a
    // plain copy.
    ImprovedGeneralPath p2d = new ImprovedGeneralPath(this);
    if (at != null) {
      p2d.transform(at);
    }
    return p2d;
  }

  @Override
  public String toString() {
    // The count is boxed so that it matches the %d format.
    return String.format("ImprovedGeneralPath(%d segments)", Integer.valueOf(countSegments()));
  }
}
