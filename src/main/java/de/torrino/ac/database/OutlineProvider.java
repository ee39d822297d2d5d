package de.torrino.ac.database;

import java.awt.Shape;

import unnamed.Transform;

/**
 * Provider of a shape for an entity.
 */
public interface OutlineProvider {
  /**
   * Returns the outline shape for this entity.
   * @return the outline shape for this entity
   */
  Shape getOutline();

  Shape getOutlineAt(int index);

  /**
   * Returns the extents for the outline shape.
   * @return the extents for the outline shape
   */
  Transform getExtents();
}
