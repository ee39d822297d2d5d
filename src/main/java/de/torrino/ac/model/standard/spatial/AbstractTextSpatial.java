package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.LineTypeRef;

import unnamed.Transform;

/**
 * A transform group with a nominal level (its planned number of parts) whose resolving can be
 * routed through a cache by subclasses.
 */
public abstract class AbstractTextSpatial extends TransformGroup {

  /** The nominal level, also used as the initial capacity. */
  private final int level;

  /**
   * Creates a group with the given transform and level.
   */
  protected AbstractTextSpatial(Transform transform, int level) {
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

  /**
   * Resolves this group's children for the given transform, layer and line type.
   */
  public SpatialElement resolve(Transform transform, DbRecord symbol, LineTypeRef style, SpatialCache cache) {
    return super.transformChildren(transform, symbol, style, cache);
  }

  /**
   * Resolves this group's children with the given settings.
   */
  public SpatialElement resolve(Transform transform, DbRecord symbol, LineTypeRef style, SpatialCache cache, SpatialSettings settings) {
    return super.transformChildrenFiltered(transform, symbol, style, cache, settings);
  }

  @Override
  public SpatialElement transformChildren(Transform tf, DbRecord layer, LineTypeRef ltype, SpatialCache cache) {
    // Goes through resolve, so a subclass can answer from its cache.
    return resolve(tf, layer, ltype, cache);
  }

  @Override
  public SpatialElement transformChildrenFiltered(Transform tf, DbRecord layer, LineTypeRef ltype, SpatialCache l, SpatialSettings s) {
    return resolve(tf, layer, ltype, l, s);
  }

  @Override
  protected TransformGroup createEmpty(int capacity) {
    return newSubText(capacity);
  }

  /**
   * Creates an empty group of this subclass's own type.
   */
  protected abstract AbstractTextSpatial newSubText(int level);
}
