package de.torrino.ac.database;

/**
 * Told when the line type of an object is set or replaced.
 */
public interface LineTypeListener {
  /**
   * Takes the new line type.
   */
  void lineTypeChanged(TextStyle lineType);
}
