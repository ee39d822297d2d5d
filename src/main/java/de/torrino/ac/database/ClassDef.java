package de.torrino.ac.database;

/**
 * One entry of the classes section of a DWG file: the class number that objects refer to and
 * the names of the class.
 *
 * @param number      the class number used as object type
 * @param flags       the proxy capability flags
 * @param appName     the name of the application that defines the class
 * @param cppName     the C++ class name (subclass marker)
 * @param dxfName     the DXF record name
 * @param zombie      whether the class was not loaded when the file was saved (a proxy)
 * @param itemClassId 0x1F2 for entities, 0x1F3 for objects
 */
public record ClassDef(short number, short flags, String appName, String cppName, String dxfName, boolean zombie, short itemClassId) {
  /**
   * Returns the DXF record name, by which readers are found.
   */
  public String getName() {
    // The names are crossed: getName gives dxfName and getDxfName gives cppName.
    return dxfName;
  }

  /**
   * Returns the C++ class name.
   */
  public String getDxfName() {
    return cppName;
  }

  /**
   * Tells whether the class was only present as a proxy.
   */
  public boolean isProxy() {
    return zombie;
  }

  /**
   * Tells whether this is a class of the classes section: numbered from 500 on and named.
   */
  public boolean isValid() {
    // Numbers below 500 do not count: 499 is invalid, and so is a null or empty DXF name.
    return number >= 500 && dxfName != null && !dxfName.isEmpty();
  }
}
