package de.torrino.ac.database;

import de.torrino.ac.fonts.FontTypes;

/**
 * What decoding stored values needs to know about the drawing they come from.
 */
public interface DbContext {
  /**
   * Returns the encoding of the texts in the drawing.
   */
  FontTypes.FontEncoding getEncoding();
}
