package de.torrino.acis;

/**
 * An entity pool is a storage structure to retrieve entities.
 *
 */
public interface EntityPool {
  /**
   * Get an entity by index.
   *
   * @param index the index of the entity
   * @param cls   the expected entity class
   * @param <T>   the entity type
   * @return the entity at the given index
   * @throws AcisParseException if the entity cannot be provided
   */
  public <T extends AcisEntity> T getEntity(int index, Class<T> cls) throws AcisParseException;
  /**
   * Adds an entity to the pool.
   *
   * @param entity an entity to add
   */
  public void addEntity(AcisEntity entity);
}
