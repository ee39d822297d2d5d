package de.torrino.ac.model.standard.spatial;

import java.awt.Color;

import unnamed.AttributeSet;
import unnamed.Path2;
import unnamed.Point3;
import unnamed.Transform;
import unnamed.TransformedShape;
import unnamed.Vector3D;

/**
 * A drawing target that receives geometry together with the transform to place it with.
 */
public interface ViewerConstants {

  /**
   * Draws the segment from one point to another, both mapped by the transform.
   */
  void drawLine(Point3 from, Point3 to, Transform ff, Color color, double strokeWidth);

  /**
   * Draws a polyline whose points are mapped by the transform.
   */
  void drawPath(Path2<?> path, Transform ff, Color color, double strokeWidth);

  /**
   * Draws an edge from a point along a direction; finite edges end at point plus direction.
   */
  void drawMarker(Point3 at, Vector3D direction, boolean skew, Color color, double strokeWidth);

  /**
   * Draws a shape that already carries its transform.
   */
  void drawShape(TransformedShape<?> rq, Color color, double strokeWidth);

  /**
   * Tells whether the bounds, mapped by the transform, touch this target.
   */
  boolean isHit(Transform ff, AttributeSet points);

  /**
   * Draws an item that supplies its own shape.
   */
  void drawObject(ShapedItem o, Transform ff);
}
