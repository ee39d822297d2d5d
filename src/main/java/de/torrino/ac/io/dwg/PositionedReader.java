/*
 * Adapts a DwgReader to the ObjectReader interface for model classes that read themselves. Every
 * call forwards to the one shared DwgReader, so each read consumes data from its current stream,
 * and calls must come in the order the object's data are laid out. Only readReference uses the
 * stored position, as the base for resolving handle references.
 */
package de.torrino.ac.io.dwg;

import de.torrino.ac.database.AciColor;

import unnamed.ObjectHandle;
import unnamed.ObjectReader;
import unnamed.Point3;
import unnamed.Vector3D;

/**
 * Reads the values of an object for model classes that read themselves, and resolves its handle
 * references from its handle stream, relative to the handle given as position.
 */
public class PositionedReader implements ObjectReader {

  private final DwgReader reader;
  /**
   * The handle of the object being read, fixed for this adapter's lifetime, so one adapter serves
   * one object.
   */
  private final long position;

  public PositionedReader(final DwgReader reader, final long startPos) {
    this.reader = reader;
    this.position = startPos;
  }

  @Override
  public boolean hasNewStringFormat() {
    return reader.hasNewStringFormat();
  }

  @Override
  public boolean hasExtendedData() {
    return reader.hasBlockFlag();
  }

  @Override
  public boolean isFullPrecision() {
    return reader.hasNewStringFormat();
  }

  @Override
  public short readBitShort() {
    return reader.readBitShort();
  }

  @Override
  public int readBitLong() {
    return reader.readBitLong();
  }

  @Override
  public double readRawDouble() {
    return reader.readRawDouble();
  }

  @Override
  public Vector3D readPoint3D() {
    return reader.readVector3D();
  }

  @Override
  public double readDoubleWithDefault(final double value) {
    return reader.readScaledDouble(value);
  }

  @Override
  public boolean isFlagSet() {
    return reader.hasBlockFlag();
  }

  @Override
  public long readReference(final ObjectHandle defaultHandle) {
    // Passes the object's handle together with the default handle's resolveTo callback, and the
    // reader returns the resulting handle as a long.
    return reader.readHandle(position, defaultHandle::resolveTo);
  }

  @Override
  public boolean isInline() {
    // Consumes one bit from the shared stream, so it shifts the position for every read that
    // follows.
    return reader.readBit();
  }

  @Override
  public short readRawShort() {
    return reader.readRawShort();
  }

  @Override
  public int readInt() {
    return reader.readInt();
  }

  @Override
  public double readDouble() {
    return reader.readDouble();
  }

  @Override
  public double readBitDouble() {
    return reader.readBitDouble();
  }

  @Override
  public Vector3D readVector() {
    return reader.readPoint3dRaw();
  }

  @Override
  public Point3 getOwnerRef() {
    return reader.readPoint3dDouble();
  }

  @Override
  public double readScaledDouble(final double min) {
    return reader.readScaledDouble(min);
  }

  @Override
  public AciColor getEntityType() {
    return reader.readTextStringA();
  }

  @Override
  public String getName() {
    return reader.readStringB();
  }
}
