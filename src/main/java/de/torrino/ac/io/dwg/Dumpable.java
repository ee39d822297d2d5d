package de.torrino.ac.io.dwg;

/**
 * A DWG structure that can write itself to a {@link Dumper}.
 */
public interface Dumpable {

  /**
   * Writes this structure.
   *
   * @param dumper receives the dump
   */
  void dump(Dumper dumper);
}
