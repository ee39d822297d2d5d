package de.torrino.ac.model.standard.spatial;

import de.torrino.util.measure.Length;

import java.awt.Color;

import unnamed.AttributeSet;
import unnamed.Attributes;
import unnamed.Path2;
import unnamed.Shapes;
import unnamed.Point3;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector3D;

/**
 * Collects raw points; no transform is applied and everything counts as visible.
 */
public class PointCollector implements RenderTarget {

  private Sink3D points = new Attributes();

  public AttributeSet getPoints() {
    return points;
  }

  @Override
  public void drawLine(Point3 from, Point3 to, Color color, double strokeWidth) {
    points.add(from);
    points.add(to);
  }

  @Override
  public void drawPath(Path2<?> path, Color color, double strokeWidth) {
    // Only one point per path is added.
    points.add(path.getPoint());
  }

  @Override
  public void drawMarker(Point3 at, Vector3D direction, boolean skew, Color color, double strokeWidth) {
    // just ignore
  }

  @Override
  public void drawShape(TransformedShape<?> rq, Color color, double strokeWidth) {
    points.add(rq.getCache());
  }

  @Override
  public boolean isEmpty() {
    return false;
  }

  @Override
  public void annotate(String what, Transform transform, AttributeSet ap) {
    // ignore for the time being
  }

  @Override
  public Shapes.VisibilityResult checkVisibility(AttributeSet attributeSet, Transform ff) {
    return Shapes.VISIBLE;
  }

  @Override
  public Transform getBaseTransform() {
    return Transform.IDENTITY;
  }

  @Override
  public Length getLength() {
    return null;
  }

  @Override
  public void drawObject(ShapedItem otl) {
    drawShape(otl.getShape(), Color.black, Double.NEGATIVE_INFINITY);
  }
}
