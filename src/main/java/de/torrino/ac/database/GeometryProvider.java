package de.torrino.ac.database;

import java.util.List;

import unnamed.Point3;
import unnamed.Vector3D;

/**
 * The path of a leader line or viewport outline, with how it ends and how it is shown.
 */
public interface GeometryProvider {
  /** Tells whether the path is drawn at all. */
  boolean isDrawn();

  /** Tells whether the path has an arrow head. */
  boolean hasArrowHead();

  /** Tells whether the path is drawn as a spline through its points. */
  boolean isSplinePath();

  /** Tells whether the path has no extent of its own. */
  boolean isEmpty();

  /** Tells whether the path ends in a hookline. */
  boolean hasHookline();

  /** Returns the points of the path. */
  List<Point3> getPoints();

  /** Returns the horizontal direction, along which the hookline runs. */
  Vector3D getHorizontalDirection();

  /** Returns the block drawn at the end of the path, or {@code null}. */
  BlockBegin getArrowBlock();

  /** Returns the size of the arrow head, 0.0 when there is none. */
  double getArrowSize();
}
