package de.torrino.ac.database;

/**
 * The kind of file a drawing was read from.
 */
public enum FileType {
  /** A binary DWG file. */
  Dwg,
  /** A DXF file. */
  Dxf,
  /** Not read from a file, or of unknown kind. */
  Unknown
}
