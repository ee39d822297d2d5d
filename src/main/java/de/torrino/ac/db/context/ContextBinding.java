/*
 * Reads and writes the one point that the AcDbAngularDimensionObjectContextData record adds on top
 * of DimensionContext, passing all other groups and records to the superclass.
 */
package de.torrino.ac.db.context;

import de.torrino.ac.database.AxisScaling;
import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.AbstractDbObject;

import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.TrackingWriter;

/**
 * Object context data of an angular dimension.
 */
public class ContextBinding extends DimensionContext<ContextBinding> {
  private Point3 point;

  public ContextBinding() {
    point = Point3.ORIGIN;
  }

  public ContextBinding(ContextBinding other, DatabaseSession session) {
    super(other, session);
    this.point = other.point;
  }


  @Override
  public ContextBinding copyFor(DatabaseSession session) {
    return new ContextBinding(this, session);
  }

  @Override
  public boolean readDouble(short group, double value, ParseContext context) {
    // Groups 11, 21 and 31 are taken only while this subclass record is current, so the same
    // numbers in other records still reach DimensionContext.
    if (context.isObjectType("AcDbAngularDimensionObjectContextData")) {
      switch (group) {
      case 11:
      case 21:
      case 31:
        // In DXF, 11, 21 and 31 are the X, Y and Z of one point; each call updates the axis
        // belonging to its group, so the point fills in over three values.
        point = AxisScaling.withCoordinate(point, group, value);
        return true;
      }
    }
    return super.readDouble(group, value, context);
  }

  @Override
  public void writeTo(TrackingWriter t) {
    super.writeTo(t);
    AbstractDbObject.writeOptionalString(t, "AcDbAngularDimensionObjectContextData");
    // Written under group 11 after the subclass marker, the group readDouble accepts.
    t.writePoint3D(11, point);
  }

  @Override
  public boolean readRecord(ParseContext cx) {
    return cx.isObjectType("AcDbAngularDimensionObjectContextData") || super.readRecord(cx);
  }

  public void setPoint(Point3 point) {
    this.point = point.mutableCopy();
  }
}
