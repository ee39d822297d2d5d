/*
 * Render target that keeps only the extent of geometry: line ends, polyline points and cached
 * shape data go into one Bounds3DBuilder, exposed by getPoints. Points are added as given, with no
 * transform, and edges and text are dropped.
 */
package de.torrino.ac.model.standard.spatial;

import de.torrino.util.measure.Length;

import java.awt.Color;

import unnamed.Bounds3D;
import unnamed.Bounds3DBuilder;
import unnamed.PolylineCurve;
import unnamed.Shapes;
import unnamed.Point3;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector3D;

public class PointCollector implements RenderTarget {

  private Sink3D points = new Bounds3DBuilder();

  public Bounds3D getPoints() {
    return points;
  }

  @Override
  public void drawLine(Point3 from, Point3 to, Color color, double strokeWidth) {
    points.add(from);
    points.add(to);
  }

  @Override
  public void drawPoints(PolylineCurve<?> path, Color color, double strokeWidth) {
    for (Point3 p : path) {
      points.add(p);
    }
  }

  @Override
  public void drawEdge(Point3 at, Vector3D direction, boolean skew, Color color, double strokeWidth) {
    // just ignore
  }

  @Override
  public void drawShape(TransformedShape<?> rq, Color color, double strokeWidth) {
    points.add(rq.getCache());
  }

  @Override
  public boolean canDrawText() {
    return false;
  }

  @Override
  public void drawText(String what, Transform transform, Bounds3D ap) {
    // ignore for the time being
  }

  @Override
  public Shapes.VisibilityResult classify(Bounds3D attributeSet, Transform ff) {
    // Everything is reported unclipped and the default transform is the identity, so callers that
    // classify first still send all geometry here.
    return Shapes.UNCLIPPED;
  }

  @Override
  public Transform getDefaultTransform() {
    return Transform.IDENTITY;
  }

  @Override
  public Length getMeasure() {
    // No length measure is kept; callers get null.
    return null;
  }

  @Override
  public void draw(ShapeGeometry otl) {
    // Geometry is gathered through its bounds shape, in black with no stroke width.
    drawShape(otl.getBounds(), Color.black, Double.NEGATIVE_INFINITY);
  }
}
