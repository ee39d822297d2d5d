/*
 * Glyph target that draws nothing and only gathers points into one Bounds3DBuilder, exposed as
 * bounds by getPoints. Line ends and polyline points are mapped through the given transform first,
 * path caches are added as they come, and boxes are dropped.
 */
package de.torrino.ac.model.standard.spatial;

import java.awt.Color;

import unnamed.Bounds3D;
import unnamed.Bounds3DBuilder;
import unnamed.PolylineCurve;
import unnamed.Point3;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector3D;

/**
 * Collects the outline of an image.
 *
 */
public class OutlineCollector implements GlyphTarget {

  private Sink3D points = new Bounds3DBuilder();

  public Bounds3D getPoints() {
    return points;
  }

  @Override
  public void drawLine(Point3 from, Point3 to, Transform ff, Color color, double strokeWidth) {
    points.add(ff.apply(from));
    points.add(ff.apply(to));
  }

  @Override
  public void drawShape(PolylineCurve<?> path, Transform ff, Color color, double strokeWidth) {
    for (Point3 p : path)
      points.add(ff.apply(p));
  }

  @Override
  public void drawBox(Point3 at, Vector3D direction, boolean skew, Color color, double strokeWidth) {
    // just ignore
  }

  @Override
  public void drawPath(TransformedShape<?> rq, Color color, double strokeWidth) {
    points.add(rq.getCache());
  }

  @Override
  public boolean containsBounds(Transform ff, Bounds3D points) {
    // Answering false means no bounds are reported as already contained.
    return false;
  }

  @Override
  public void drawGlyphs(ShapeGeometry o, Transform ff) {
    // Glyph geometry is gathered through its bounds shape, treated as a path.
    TransformedShape<?> s = o.getBounds();
    drawPath(s, Color.black, Double.NEGATIVE_INFINITY);
  }
}
