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

  /** Tells whether the end mark is drawn the other way round. */
  boolean isFlipped();

  /** Tells whether the path is a closed loop or curve. */
  boolean isClosed();

  /** Tells whether the path has no extent of its own. */
  boolean isEmpty();

  /** Tells whether the path is hidden from display. */
  boolean isHidden();

  /** Returns the points of the path. */
  List<Point3> getPoints();

  /** Returns the direction the path ends in. */
  Vector3D getNormal();

  /** Returns the block drawn at the end of the path, or {@code null}. */
  BlockBegin getArrowBlock();

  /** Returns the size of the end mark. */
  double getScale();
}
