package de.torrino.ac.database;

/**
 * Interface for objects that reference another object.
 */
public interface ObjectHolder {
  /**
   * Returns the handle of the referenced object.
   * @return the handle of the referenced object
   */
  Handle getObject();
}
