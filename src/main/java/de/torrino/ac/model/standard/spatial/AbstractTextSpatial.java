package de.torrino.ac.model.standard.spatial;

import unnamed.Transform;

/**
 * A transform group with a nominal level (its planned number of parts); subclasses may route
 * resolving through a cache by overriding resolve.
 */
public abstract class AbstractTextSpatial extends TransformGroup {

  /** The nominal level, also used as the initial capacity. */
  private final int level;

  /**
   * Creates a group with the given transform and level.
   */
  protected AbstractTextSpatial(Transform transform, int level) {
    // The level is passed on as the initial capacity as well.
    super(transform, level);
    this.level = level;
  }

  /**
   * Creates a group with the identity transform and the given level.
   */
  protected AbstractTextSpatial(int level) {
    super(level);
    this.level = level;
  }

  /**
   * Returns the nominal level of this group.
   */
  public int getLevel() {
    return level;
  }

  @Override
  protected TransformGroup createEmpty(int capacity) {
    // Copies made by the base class keep the subclass type, with the requested capacity as their
    // level.
    return newSubText(capacity);
  }

  /**
   * Creates an empty group of this subclass's own type.
   */
  protected abstract AbstractTextSpatial newSubText(int level);
}
