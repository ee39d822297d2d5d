package de.torrino.ac.database;

/**
 * The file formats that drawings are loaded from.
 */
public enum DrawingFormat {
  /** DWG drawings. */
  Dwg,
  /** DWF design web format files. */
  Dwf
}
