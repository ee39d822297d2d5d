/*
 * Extends the block action with two grip indices, a base point, an enabled flag and an offset
 * vector, read from codes inside the AcDbBlockActionWithBasePt subclass and written after the
 * parent's fields. Names (301, 302) and index numbers (92, 93) are set on the two GripIndex
 * objects in place, so a GripIndex handed to a setter is the object that later reads change.
 * copyFrom takes resolved copies of the indices and carries the other values over directly.
 */
package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.Grips.GripIndex;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.TrackingWriter;
import unnamed.Vector3D;

public abstract class BlockActionWithBasePt<T extends BlockActionWithBasePt<T>> extends BlockAction<T> {

  /**
   * Constructed with -1; reads of 92/93 and 301/302 then set the index and name fields on these
   * objects directly.
   */
  private GripIndex firstIndex = new GripIndex(-1);
  private GripIndex secondIndex = new GripIndex(-1);
  private Point3 basePoint = Point3.ORIGIN;
  private boolean enabled = true;
  private Vector3D offset = Vector3D.ZERO;

  protected BlockActionWithBasePt(final Drawing drawing) {
    super(drawing);
  }

  @Override
  protected void copyFrom(CopyTarget<?> target, DatabaseSession session) {
    super.copyFrom(target, session);
    final BlockActionWithBasePt<?> bawng = (BlockActionWithBasePt) target;
    // The resolved results are stored rather than the source's objects, which reads would
    // otherwise mutate in place.
    firstIndex = bawng.firstIndex.resolve();
    secondIndex = bawng.secondIndex.resolve();
    basePoint = bawng.basePoint;
    enabled = bawng.enabled;
    offset = bawng.offset;
  }

  @Override
  public boolean readString(final short groupCode, final String value, final ParseContext ctx) {
    // Unlike in the sibling classes, code 100 always goes to the parent, even inside this
    // subclass, as does every code outside it.
    if (groupCode == 100 || !ctx.matchesSubclass("AcDbBlockActionWithBasePt")) {
      return super.readString(groupCode, value, ctx);
    }
    switch (groupCode) {
      case 301:
        firstIndex.name = value;
        return true;
      case 302:
        secondIndex.name = value;
        return true;
      default:
        return false;
    }
  }

  @Override
  public boolean readInt(final short groupCode, final int value, final ParseContext ctx) {
    if (ctx.matchesSubclass("AcDbBlockActionWithBasePt")) {
      switch (groupCode) {
        case 92:
          firstIndex.index = value;
          return true;
        case 93:
          secondIndex.index = value;
          return true;
        default:
          return false;
      }
    }
    return super.readInt(groupCode, value, ctx);
  }

  @Override
  public boolean readDouble(final short groupCode, final double value, final ParseContext ctx) {
    if (ctx.matchesSubclass("AcDbBlockActionWithBasePt")) {
      switch (groupCode) {
        case 1011:
        case 1021:
        case 1031:
          // 1011/1021/1031 carry the base point and 1012/1022/1032 the offset; groupCode is passed
          // so withCoordinate can pick the coordinate.
          basePoint = AxisScaling.withCoordinate(basePoint, groupCode, value);
          return true;
        case 1012:
        case 1022:
        case 1032:
          offset = AxisScaling.withCoordinate(offset, groupCode, value);
          return true;
        default:
          return false;
      }
    }
    return super.readDouble(groupCode, value, ctx);
  }

  @Override
  public boolean readShort(final short groupCode, final short value, final ParseContext ctx) {
    if (ctx.matchesSubclass("AcDbBlockActionWithBasePt")) {
      switch (groupCode) {
        case 280:
          // Any nonzero short counts as enabled; writeProperties puts it back under 280 with
          // writeBoolean.
          enabled = value != 0;
          return true;
        default:
          return false;
      }
    }
    return super.readShort(groupCode, value, ctx);
  }

  @Override
  protected void writeProperties(final TrackingWriter writer) {
    super.writeProperties(writer);
    writeOptionalString(writer, "AcDbBlockActionWithBasePt");
    // Indices are written before names, while reading accepts either order because each code sets
    // its own field.
    writer.writeInt(92, firstIndex.getIndex());
    writer.writeInt(93, secondIndex.getIndex());
    writer.writeString(301, firstIndex.getName());
    writer.writeString(302, secondIndex.getName());
    writer.writePoint3(1011, basePoint);
    writer.writeBoolean(280, enabled);
    writer.writeVector3(1012, offset);
  }

  /**
   * Stores the caller's object, which later 92 and 301 reads will modify.
   */
  public void setFirstIndex(final GripIndex firstIndex) {
    this.firstIndex = firstIndex;
  }

  public void setSecondIndex(final GripIndex secondIndex) {
    this.secondIndex = secondIndex;
  }

  public void setBasePoint(final Point3 basePoint) {
    this.basePoint = basePoint;
  }

  public void setEnabled(final boolean enabled) {
    this.enabled = enabled;
  }

  public void setOffset(final Vector3D offset) {
    this.offset = offset;
  }
}
