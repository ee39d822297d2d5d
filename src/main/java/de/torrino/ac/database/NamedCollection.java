package de.torrino.ac.database;

import java.util.Collection;

/**
 * A collection of objects which are identifiable by their names.
 *
 * @param <T> the enclosed element type.
 */
public interface NamedCollection<T> extends Collection<T> {
  /**
   * Returns the member of this list with the given name.
   *
   * @param name the name to find.
   * @return the member with the given name.
   */
  T getByName(String name);

}
