package unnamed;

import de.torrino.ac.database.AciColor;

/**
 * The default methods below only forward to abstract accessors, so implementations define them
 * through those.
 */
public interface ObjectReader extends BitDecoder
{
  boolean isFlagSet();

  long readReference(ObjectHandle baseHandle);

  boolean isInline();

  Point3 getOwnerRef();

  AciColor getEntityType();

  String getName();

  /** @return whether points are stored in the older full form */
  boolean hasNewStringFormat();

  /** @return whether the fields added with R2010 are present */
  boolean hasExtendedData();

  /** @return a short value */
  short readRawShort();

  /** @return an int value */
  int readInt();

  /** @return a double value */
  double readDouble();

  /** @return a vector */
  Vector3D readVector();

  /**
   * Reads a double stored as difference to a default.
   *
   * @param defaultValue the default
   * @return the value
   */
  double readScaledDouble(double defaultValue);

  /** @return a short value */
  default short readShort()
  {
    // readShort and getShortValue both end in readRawShort.
    return readRawShort();
  }

  /** @return a short value */
  default short getShortValue()
  {
    return readShort();
  }

  /** @return a double value */
  default double getDoubleValue()
  {
    return readDouble();
  }

  /** @return a flag */
  default boolean readBoolean()
  {
    return isInline();
  }

  /** @return a point */
  default Point3 readPoint()
  {
    return getOwnerRef();
  }

  /** @return a color */
  default AciColor readColor()
  {
    return getEntityType();
  }

  /** @return a text */
  default String readText()
  {
    return getName();
  }

  /**
   * Reads a handle reference and passes the referenced handle to the callback once it is known.
   *
   * @param callback receives the handle
   */
  default void readHandle(final ObjectHandle callback)
  {
    // Passes the callback as the base handle and discards the returned value.
    readReference(callback);
  }
}
