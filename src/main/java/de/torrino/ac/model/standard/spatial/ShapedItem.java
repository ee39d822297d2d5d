package de.torrino.ac.model.standard.spatial;

import unnamed.TransformedShape;

/**
 * An item that can be drawn as a single transformed shape.
 */
public interface ShapedItem {

  /**
   * Returns the shape of this item with its placement.
   */
  TransformedShape<?> getShape();
}
