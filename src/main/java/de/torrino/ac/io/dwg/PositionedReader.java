package de.torrino.ac.io.dwg;

import de.torrino.ac.database.AciColor;

import unnamed.ObjectHandle;
import unnamed.ObjectReader;
import unnamed.Point3;
import unnamed.Vector3D;

public class PositionedReader implements ObjectReader {

  private final DwgReader reader;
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
  public boolean isFlagSet() {
    return reader.hasBlockFlag();
  }

  @Override
  public long readReference(final ObjectHandle defaultHandle) {
    return reader.resolveReference(position, defaultHandle);
  }

  @Override
  public boolean isInline() {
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
