package de.torrino.ac.database;

/**
 * Receives the copy of an object once a {@link DatabaseSession} has it.
 */
@FunctionalInterface
public interface CloneListener {
  /**
   * Called when the copy of an object exists.
   * @param original the handle of the source object
   * @param clone the handle of its copy
   */
  void createdClone(Handle original, Handle clone);
}
