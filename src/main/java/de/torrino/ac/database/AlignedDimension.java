/*
 * Represents an aligned dimension: two definition points plus an oblique angle, layered on the
 * shared dimension base. Values arrive one DXF group code at a time through readDouble, and
 * writeTo writes them back after the base class output. Points start at Point3.ORIGIN and the
 * angle starts at Angle.RIGHT_ANGLE, so any group missing from the input keeps these values.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.context.AlignedDimensionContext;
import de.torrino.ac.db.context.ContextHolder;
import unnamed.Angle;
import unnamed.ContextMap;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.TrackingWriter;

import de.torrino.cad.Drawing;

/**
 * An aligned dimension, measured along the line between its definition points.
 */
public class AlignedDimension<T extends AlignedDimension<T>> extends DimensionBase<T> {

  private Point3 defPoint1 = Point3.ORIGIN;
  private Point3 defPoint2 = Point3.ORIGIN;
  private Angle obliqueAngle = Angle.RIGHT_ANGLE;

  public AlignedDimension(Drawing drawing) {
    super(drawing);
  }

  /**
   * Creates an aligned dimension from the records of a reader.
   */
  AlignedDimension(final EntityReader reader, final ParseContext env) {
    // Delegating to the drawing constructor first sets the field defaults, so records that the
    // reader does not supply leave them at origin and right angle.
    this(reader.getDrawing());
    reader.copyRecordsTo(this, env);
  }

  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  protected T createEmpty(final Drawing d) {
    // A raw instance is cast to T, because the self type of the new object cannot be named here.
    return (T) new AlignedDimension(d);
  }

  @Override
  public DimensionBase.DimensionType getDimensionType() {
    return DimensionBase.DimensionType.Aligned;
  }

  @Override
  public String getTypeName() {
    return "AcDbAlignedDimension";
  }

  @Override
  public void accept(EntityVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public ContextMap<Scale, AlignedDimensionContext> getContextMap() {
    // Each stored context holds a holder whose delegate is the aligned dimension context.
    return getScaleContexts(AlignedDimensionContextData.class)
            .map(entry -> (AlignedDimensionContext) ((ContextHolder) entry.value.getContext()).getDelegate());
  }

  /**
   * After the base state is copied, both points pass through mutableCopy() as in the setters; the
   * Angle is assigned directly.
   */
  @Override
  protected void copyFrom(CopyTarget<?> src, DatabaseSession session) {
    super.copyFrom(src, session);
    AlignedDimension other = (AlignedDimension) src;
    defPoint1 = other.defPoint1.mutableCopy();
    defPoint2 = other.defPoint2.mutableCopy();
    obliqueAngle = other.obliqueAngle;
  }

  public void setDefPoint1(Point3 defPoint1) {
    this.defPoint1 = defPoint1.mutableCopy();
  }

  public void setDefPoint2(Point3 defPoint2) {
    this.defPoint2 = defPoint2.mutableCopy();
  }

  public void setObliqueAngle(Angle obliqueAngle) {
    this.obliqueAngle = obliqueAngle;
  }

  @Override
  public boolean readDouble(short groupCode, double value, ParseContext context) {
    // Returning true tells the caller the group was consumed, and any other code falls through to
    // the base class.
    switch (groupCode) {
      case 13: case 23: case 33:
        // The three codes of a single point all go to AxisScaling.withCoordinate, which uses the
        // code to choose the coordinate it replaces.
        defPoint1 = AxisScaling.withCoordinate(defPoint1, groupCode, value);
        return true;
      case 14: case 24: case 34:
        defPoint2 = AxisScaling.withCoordinate(defPoint2, groupCode, value);
        return true;
      case 52:
        obliqueAngle = Angle.of(value);
        return true;
    }
    return super.readDouble(groupCode, value, context);
  }

  @Override
  public void writeTo(TrackingWriter writer) {
    // Base dimension groups come first, then the subclass marker, then this subclass's own groups.
    super.writeTo(writer);
    writeOptionalString(writer, "AcDbAlignedDimension");
    writer.writePoint(13, defPoint1);
    writer.writePoint(14, defPoint2);
    // The 90.0 passed with the angle matches the RIGHT_ANGLE the field starts with.
    writer.writeAngle(52, obliqueAngle, 90.0);
  }
}
