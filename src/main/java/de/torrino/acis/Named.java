package de.torrino.acis;

/**
 * Something that carries a name, e.g. for labels in the model tree.
 */
public interface Named {

  /**
   * Get the name.
   *
   * @return the name
   */
  String getName();
}
