package de.torrino.acis;

/**
 * Maps ACIS entities to their index.
 *
 */
public interface EntityIndex {
  /**
   * Obtain the index of an entity.
   *
   * @param entity an entity to obtain the index of
   * @return the index assigned to the entity (negative if the entity has no index yet)
   */
  public int indexOf(AcisEntity entity);
}
