package de.torrino.ac.io.dwg;

import de.torrino.ac.database.Handle;

/**
 * An entry of a sort entities table: an entity handle and the handle it is sorted by.
 */
public final class SortEntry {

  /**
   * Both values are raw handle values, not resolved objects.
   */
  private final long entity;
  private final long sortHandle;

  /**
   * Creates a new entry.
   *
   * @param entity     the handle value of the entity
   * @param sortHandle the handle value the entity is sorted by
   */
  public SortEntry(final long entity, final long sortHandle) {
    this.entity = entity;
    this.sortHandle = sortHandle;
  }

  /**
   * Gets the handle value of the entity.
   *
   * @return the handle value
   */
  public long getEntity() {
    return entity;
  }

  /**
   * Gets the handle value the entity is sorted by.
   *
   * @return the handle value
   */
  public Long getHandle() {
    // The primitive field is boxed into a Long here.
    return sortHandle;
  }

  @Override
  public String toString() {
    // Both handles are printed in hex, with the entity first.
    return Handle.toHexString(entity) + " -> " + Handle.toHexString(sortHandle);
  }
}
