package de.torrino.ac.database;

/**
 * A value that copies itself into the drawing of a {@link DatabaseSession}.
 *
 * @param <T> the type of the copy
 */
public interface Copyable<T> {
  /**
   * Returns a copy whose references point into the session's drawing.
   */
  T copy(DatabaseSession session);
}
