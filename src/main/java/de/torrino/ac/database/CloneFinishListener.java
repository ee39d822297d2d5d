package de.torrino.ac.database;

/**
 * Listener for clone operations, with more parameters than {@link CloneListener}.
 */
public interface CloneFinishListener {
  /**
   * Called when the cloning operation is finished.
   * @param original the original handle
   * @param clone the new handle
   * @param session the session in which the clone was created
   */
  void finishedCloning(Handle original, Handle clone, DatabaseSession session);
}
