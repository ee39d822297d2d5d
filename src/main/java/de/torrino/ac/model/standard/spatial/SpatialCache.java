package de.torrino.ac.model.standard.spatial;

import de.torrino.ac.database.DbRecord;
import de.torrino.ac.database.LineTypeRef;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import unnamed.Transform;
import unnamed.Matrix4;

/**
 * Caches already resolved spatials.
 *
 */
public class SpatialCache {

  /**
   * Not synchronized. A null result is stored too and returned on later hits without resolving
   * again.
   */
  private final Map<CacheKey, SpatialElement> cache = new HashMap<>();

  /**
   * Get a spatial resolved using the normal algorithm.
   *
   * @param labeled   the labeled spatial
   * @param record    the used symbol record
   * @param type      the line type
   * @param transform the transform to apply to the part
   * @return the stored or newly resolved spatial
   */
  public SpatialElement resolve(LabeledSpatial labeled, DbRecord record, LineTypeRef type, Transform transform) {
    // The key ignores the symbol record, so entries resolved with different records but equal keys
    // are shared.
    CacheKey key = new CacheKey(labeled.getFirst(), labeled.getSecond(), type, transform, null);
    SpatialElement spatial;
    if (cache.containsKey(key)) {
      // use cache
      spatial = cache.get(key);
    } else {
      spatial = labeled.resolveDirect(transform, record, type, this);
      cache.put(key, spatial);
    }
    return spatial;
  }

  /**
   * Get a spatial resolved using a resolver.
   *
   * @param labeled   the labeled spatial
   * @param record    the used symbol record
   * @param type      the line type
   * @param transform the transform to apply to the part
   * @param settings  the resolver settings
   * @return the stored or newly resolved spatial
   */
  public SpatialElement resolve(LabeledSpatial labeled, DbRecord record, LineTypeRef type, Transform transform, SpatialSettings settings) {
    // The key holds the settings object, so entries resolved without it or with other settings
    // are not shared.
    CacheKey key = new CacheKey(labeled.getFirst(), labeled.getSecond(), type, transform, settings);
    SpatialElement spatial;
    if (cache.containsKey(key)) {
      // use cache
      spatial = cache.get(key);
    } else {
      spatial = labeled.resolveDirect(transform, record, type, this, settings);
      cache.put(key, spatial);
    }
    return spatial;
  }

  /**
   * A key for storing a resolved spatial.
   */
  private static class CacheKey {
    private final String first, second, identity;
    private final Transform transform;
    private final SpatialSettings settings;
    private final int hash;

    /**
     * The line type is compared by name only; a null type gives a null name. The settings are
     * compared by identity.
     */
    public CacheKey(String first, String second, LineTypeRef type, Transform transform, SpatialSettings settings) {
      super();
      this.first = first;
      this.second = second;
      this.identity = type != null ? type.getName() : null;
      this.transform = new Matrix4(transform);
      this.settings = settings;
      // The hash uses the given transform, while equals compares the Matrix4 copy.
      this.hash = Objects.hash(first, second, identity, transform);
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      CacheKey cacheKey = (CacheKey) o;
      // first and second are dereferenced, so neither label may be null when keys are compared.
      return second.equals(cacheKey.second) && first.equals(cacheKey.first) && Objects.equals(identity, cacheKey.identity) && transform.equals(cacheKey.transform) && settings == cacheKey.settings;
    }

    @Override
    public int hashCode() {
      return hash;
    }
  }
}
