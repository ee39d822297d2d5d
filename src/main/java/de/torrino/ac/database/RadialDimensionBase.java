/*
 * Holds the center point and radius shared by radial-style dimensions, on top of the dimension
 * base. readDouble takes the center's three coordinate codes and the radius, and passes everything
 * else to the base. writeTo writes the base groups, then the marker that subclasses supply through
 * getTypeName(), then the center and radius.
 */
package de.torrino.ac.database;

import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.TrackingWriter;

import de.torrino.cad.Drawing;

/**
 * A radial dimension with a center point and a radius.
 */
public abstract class RadialDimensionBase<T extends RadialDimensionBase<T>> extends DimensionBase<T> {

  private Point3 centerPoint = Point3.ORIGIN;
  private double radius;

  public RadialDimensionBase(Drawing drawing) {
    super(drawing);
  }

  @Override
  protected void copyFrom(CopyTarget src, DatabaseSession session) {
    super.copyFrom(src, session);
    RadialDimensionBase other = (RadialDimensionBase) src;
    centerPoint = other.centerPoint.mutableCopy();
    radius = other.radius;
  }

  protected RadialDimensionBase(EntityReader reader, ParseContext pc) {
    this(reader.getDrawing());
    // The defaults are set before reading, so a missing center stays at origin and a missing
    // radius stays at 0.0.
    reader.copyRecordsTo(this, pc);
  }

  public void setCenterPoint(Point3 defPoint) {
    this.centerPoint = defPoint.mutableCopy();
  }

  public void setRadius(double radius) {
    this.radius = radius;
  }

  @Override
  public boolean readDouble(short groupCode, double value, ParseContext context) {
    switch (groupCode) {
      case 15: case 25: case 35:
        // All three codes of the center point go through AxisScaling.withCoordinate, which uses
        // the code to choose the coordinate.
        centerPoint = AxisScaling.withCoordinate(centerPoint, groupCode, value);
        return true;
      case 40:
        radius = value;
        return true;
    }
    return super.readDouble(groupCode, value, context);
  }

  @Override
  public void writeTo(TrackingWriter tw) {
    super.writeTo(tw);
    // The subclass marker comes from getTypeName(), so every concrete subclass chooses its own.
    writeOptionalString(tw, getTypeName());
    tw.writePoint(15, centerPoint);
    tw.writeDouble(40, radius);
  }
}
