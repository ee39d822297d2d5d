package de.torrino.acis;

/**
 * An entity represents an object in an ACIS file.
 *
 */
public interface AcisEntity extends AcisVersion {
  /**
   * Provides the textual type name of this entity for the given ACIS version.
   *
   * @param version an ACIS format version
   * @return the type name to use for the given version
   */
  public String getTypeName(int version);

  /**
   * Get the textual type name of this entity for the highest version.
   *
   * @return same as {@code getTypeName(Integer.MAX_VALUE)}
   */
  public default String text() { return getTypeName(Integer.MAX_VALUE); }
}
