package de.torrino.ac.db.context;

import de.torrino.ac.database.AxisScaling;
import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.AbstractDbObject;

import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.TrackingWriter;

/**
 * Context data for an aligned dimension. It adds one point, read from groups 11, 21 and 31 of its
 * own record, on top of the DimensionContext data.
 */
public class AlignedDimensionContext
  extends DimensionContext<AlignedDimensionContext> {

  private Point3 point;


  public AlignedDimensionContext() {
    super();
    // The point defaults to the origin, so an object that was never read from DXF still has a
    // point to write.
    point = Point3.ORIGIN;
  }


  /**
   * Clone an instance for a new session.
   *
   * @param other   the object to copy properties from
   * @param session the new session
   */
  public AlignedDimensionContext(AlignedDimensionContext other, DatabaseSession session) {
    super(other, session);
    point = other.point;
  }


  /**
   * Create a (deep) copy of this object into another session.
   *
   * @param session the new session this object shall be bound to
   * @return a (deep) copy of the object bound to the new session
   */
  @Override
  public AlignedDimensionContext copyFor(DatabaseSession session) {
    return new AlignedDimensionContext(this, session);
  }

  /**
   * Read a value.
   *
   * @param group the DXF group number
   * @param value the value
   * @param cx    the current {@link ParseContext}
   * @return {@code true} if the value has been understood.
   */
  @Override
  public boolean readDouble(short group, double value, ParseContext cx) {
    // Groups 11, 21 and 31 are only claimed inside this class's own record. In any other record
    // they belong to a superclass and are passed on.
    if (cx.isObjectType("AcDbAlignedDimensionObjectContextData")) {
      switch (group) {
        case 11:
        case 21:
        case 31:
          // DXF spreads one point over groups 11, 21 and 31, one per coordinate. Each group
          // updates a single axis of the current point.
          point = AxisScaling.withCoordinate(point, group, value);
          return true;
      }
    }
    return super.readDouble(group, value, cx);
  }

  /**
   * Convert this object into DXF format text
   *
   * @param t the {@link TrackingWriter}
   */
  @Override
  public void writeTo(TrackingWriter t) {
    super.writeTo(t);
    // The subclass marker and point come after the superclass data. This matches the record order
    // a reader meets.
    AbstractDbObject.writeOptionalString(t, "AcDbAlignedDimensionObjectContextData");
    t.writePoint3D(11, point);
  }

  /**
   * Check whether a header/footer record belongs to the object.
   *
   * @param cx the current {@link ParseContext}
   * @return {@code true} if the object can read this record type.
   */
  @Override
  public boolean readRecord(ParseContext cx) {
    // The reader accepts this class's own record marker and otherwise defers to the superclass
    // chain.
    return cx.isObjectType("AcDbAlignedDimensionObjectContextData") || super.readRecord(cx);
  }

  public void setPoint(Point3 value) {
    this.point = value;
  }
}
