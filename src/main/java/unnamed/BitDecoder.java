/*
 * Declares decoding of packed shorts, ints, doubles and 3D points from a bit stream.
 */
package unnamed;

public interface BitDecoder
{
  boolean isFullPrecision();

  short readBitShort();

  int readBitLong();

  double readBitDouble();

  double readRawDouble();

  Vector3D readPoint3D();

  double readDoubleWithDefault(double value);
}
