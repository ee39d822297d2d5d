/*
 * Forwards drawing calls to a delegate Renderer only when the drawn item reaches a fixed
 * rectangle, and drops everything else. Shapes and geometry are tested with Shape.intersects
 * against that rectangle. Segments and rays are first clipped to it and then forwarded as plain
 * lines. Text goes to the optional fallback writer, tested by the 2D footprint of its transformed
 * box. Every constructor ends in the six-argument one, which builds its own Rectangle2D.Double
 * from the given numbers.
 */
package unnamed;

import de.torrino.ac.model.standard.spatial.ShapeGeometry;
import de.torrino.ac.model.standard.ModelWriter;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

/**
 * The filter that looks whether the drawable shape intersects specified boundaries
 * and only then calls the delegate renderer.
 */
public class BoundsFilter implements ModelWriter, Renderer {
  private final Renderer delegate;
  private final Rectangle2D bounds;
  /**
   * Receives drawText calls; when it is null, text is never drawn.
   */
  private final ModelWriter fallback;

  public BoundsFilter(Renderer delegate, Rectangle2D bounds) {
    this(delegate, bounds, null);
  }

  public BoundsFilter(Renderer delegate, Rectangle2D bounds, ModelWriter fallback) {
    this(delegate, bounds.getX(), bounds.getY(), bounds.getWidth(), bounds.getHeight(), fallback);
  }

  public BoundsFilter(Renderer delegate, double x, double y, double width, double height) {
    this(delegate, x, y, width, height, null);
  }

  public BoundsFilter(Renderer delegate, double x, double y, double width, double height, ModelWriter fallback) {
    this.delegate = delegate;
    this.bounds = new Rectangle2D.Double(x, y, width, height);
    this.fallback = fallback;
  }

  @Override
  public void drawShape(Shape shape, Color color, boolean polygon) {
    if (shape.intersects(bounds)) delegate.drawShape(shape, color, polygon);
  }

  @Override
  public void drawGeometry(ShapeGeometry geometry, Shape boundary, Affine2D transform) {
    // The test uses the boundary when one is given, otherwise the geometry's own shape, placed by
    // the transform; the delegate still receives the original, untransformed arguments.
    final Shape s = Shapes.pathOf(boundary == null ? geometry.getShape() : boundary, transform);
    if (s.intersects(bounds)) delegate.drawGeometry(geometry, boundary, transform);
  }

  @Override
  public void drawSegment(PlanePoint a, Vector2 b, boolean ray, Color color) {
    // A null result means the segment or ray misses the rectangle; otherwise the clipped Line2D
    // goes through drawShape with polygon set to false.
    final Line2D s = Shapes.clipSegment(a, b, ray, bounds);
    if (s != null) delegate.drawShape(s, color, false);
  }

  @Override
  public void drawText(String id, Transform transform, Bounds3D attributes) {
    if (fallback != null && attributes.hasExtent()) {
      // perform our intersection test:
      final Bounds3DBuilder a = new Bounds3DBuilder();
      for (Point3 p : Geometries.pointsOf(attributes)) a.include(transform.transformPoint(p));
      final Point3 min = a.getMin();
      final Vector3D d = a.getMax().vectorFrom(min);
      // Only x and y of the transformed box are used, so z has no effect; a box with zero extent
      // in both x and y is skipped.
      if (d.getX() > 0 || d.getY() > 0) {
        final Rectangle2D rect = new Rectangle2D.Double(min.getX(), min.getY(), d.getX(), d.getY());
        if (rect.intersects(bounds)) {
          fallback.drawText(id, transform, attributes);
        }
      }
    }
  }

}
