package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.LineTypeRef;

import unnamed.Transform;

/**
 * A spatial with label information.
 *
 */
public class LabeledSpatial extends AbstractTextSpatial {

  /**
   * Both labels form part of the cache key in SpatialCache.
   */
  private final String first, second;

  /**
   * Create a labeled/attributed spatial element.
   *
   * @param first     the first label/attribute
   * @param second    the second label
   * @param transform the transform to apply
   * @param level     the nominal "level" of this part group
   */
  public LabeledSpatial(String first, String second, Transform transform, int level) {
    super(transform, level);
    this.first = first;
    this.second = second;
  }

  /**
   * Create a labeled/attributed spatial element.
   *
   * @param level  the nominal "level" of this part group
   * @param first  the first label/attribute
   * @param second the second label
   */
  public LabeledSpatial(int level, String first, String second) {
    super(level);
    this.first = first;
    this.second = second;
  }

  public String getFirst() {
    return first;
  }

  public String getSecond() {
    return second;
  }

  /**
   * Goes through the cache, so equal labels, line type name and transform share one resolved
   * spatial.
   */
  @Override
  public SpatialElement resolve(Transform transform, DbRecord symbol, LineTypeRef style, SpatialCache cache) {
    return cache.resolve(this, symbol, style, transform);
  }

  @Override
  public SpatialElement resolve(Transform transform, DbRecord symbol, LineTypeRef style, SpatialCache cache, SpatialSettings settings) {
    return cache.resolve(this, symbol, style, transform, settings);
  }

  /**
   * Resolves without the cache; the cache calls this on a miss, and routing through resolve here
   * would recurse.
   */
  public SpatialElement resolveDirect(Transform transform, DbRecord symbol, LineTypeRef style, SpatialCache cache) {
    return super.resolve(transform, symbol, style, cache);
  }

  public SpatialElement resolveDirect(Transform transform, DbRecord symbol, LineTypeRef style, SpatialCache cache, SpatialSettings settings) {
    return super.resolve(transform, symbol, style, cache, settings);
  }

  @Override
  public DbRecord cachedTransform(DbRecord record) {
    return record;
  }

  @Override
  protected AbstractTextSpatial newSubText(int level) {
    return new LabeledSpatial(level, first, second);
  }
}
