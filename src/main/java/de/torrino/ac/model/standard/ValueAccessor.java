/*
 * Reads and writes a cell's entity and link on draw parameters; ObjectMatcher compares the link
 * read here.
 */
package de.torrino.ac.model.standard;

import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.Entity;
import de.torrino.drawing.model.DrawParams;

public interface ValueAccessor<T extends DrawParams<T>> {
  void setCell(T params, Entity<?> value);
  void setLink(T params, CopyTarget<?> value);
  CopyTarget<?> getLink(T params);
}
