package de.torrino.ac.database;

/**
 * Known file formats.
 */
public enum FileFormat {
  /**
   * Unknown format
   */
  Unknown,
  /**
   * AutoCAD DWG file
   */
  Dwg,
  /**
   * AutoCAD DXF file
   */
  Dxf,
  /**
   * AutoDesk DWF file
   */
  Dwf;

  /**
   * Cached values; the order Unknown, Dwg, Dxf, Dwf fixes each ordinal.
   */
  private final static FileFormat[] VALUES = FileFormat.values();

}
