package de.torrino.ac.database;

/**
 * A value that is computed when it is first asked for.
 *
 * @param <T> the type of the value
 */
public interface LazyValue<T> {
  /**
   * Returns the value, computing it on the first call.
   */
  T get();
}
