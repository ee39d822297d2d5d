/*
 * Angular dimension defined by three points, each starting at the origin. While reading, the
 * coordinates arrive one group at a time: codes 13, 23 and 33 go to the first point, 14, 24 and 34
 * to the second, and 15, 25 and 35 to the third. Writing emits the three points under codes 13, 14
 * and 15 after the base dimension data and the subclass marker. The setters and copyFrom store
 * point.copy() results rather than the objects they are given.
 */
package de.torrino.ac.database;

import unnamed.ContextMap;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.TrackingWriter;

public class ThreePointAngularDimension extends DimensionBase<ThreePointAngularDimension> {

  private Point3 firstPoint = Point3.ORIGIN;
  private Point3 secondPoint = Point3.ORIGIN;
  private Point3 thirdPoint = Point3.ORIGIN;

  public ThreePointAngularDimension(final de.torrino.cad.Drawing drawing) {
    super(drawing);
  }

  @Override
  protected void copyFrom(CopyTarget<?> original, DatabaseSession session) {
    super.copyFrom(original, session);
    final ThreePointAngularDimension d = (ThreePointAngularDimension)original;
    firstPoint = d.firstPoint.copy();
    secondPoint = d.secondPoint.copy();
    thirdPoint = d.thirdPoint.copy();
  }

  @Override
  protected ThreePointAngularDimension createEmpty(de.torrino.cad.Drawing document) {
    return new ThreePointAngularDimension(document);
  }

  ThreePointAngularDimension(EntityReader reader, ParseContext context) {
    this(reader.getDocument());
    // The reader replays its recorded groups into the new object, so the read methods below fill
    // in the points.
    reader.copyRecordsTo(this, context);
  }

  public void setFirstPoint(Point3 point) {
    this.firstPoint = point.copy();
  }

  public void setSecondPoint(Point3 point) {
    this.secondPoint = point.copy();
  }

  public void setThirdPoint(Point3 point) {
    this.thirdPoint = point.copy();
  }

  @Override
  public DimensionBase.DimensionType getDimensionType() {
    return DimensionType.Angular3Point;
  }

  @Override
  public void accept(EntityVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public String getTypeName() {
    return "AcDb3PointAngularDimension";
  }

  @Override
  public boolean readDouble(short code, double value, ParseContext context) {
    switch(code) {
      case 13:
      case 23:
      case 33:
        // Each code sets one coordinate of the matching point through AxisScaling.withCoordinate.
        // For example, codes 13, then 23, then 33 build the first point in three steps.
        this.firstPoint = AxisScaling.withCoordinate(this.firstPoint, code, value);
        return true;
      case 14:
      case 24:
      case 34:
        this.secondPoint = AxisScaling.withCoordinate(this.secondPoint, code, value);
        return true;
      case 15:
      case 25:
      case 35:
        this.thirdPoint = AxisScaling.withCoordinate(this.thirdPoint, code, value);
        return true;
      default:
        // Codes not listed above go to the base dimension.
        return super.readDouble(code, value, context);
    }
  }

  @Override
  public void writeData(TrackingWriter writer) {
    super.writeData(writer);
    // The subclass marker precedes the points, so the 13, 14 and 15 groups follow it in the
    // output.
    writeOptionalString(writer, "AcDb3PointAngularDimension");
    writer.write(13, this.firstPoint);
    writer.write(14, this.secondPoint);
    writer.write(15, this.thirdPoint);
  }

  @Override
  public ContextMap<Scale, de.torrino.ac.db.context.ContextBinding> getContextMap() {
    // Scale contexts keyed by ContextKey are mapped to the data of each key's context holder,
    // taken as the ContextBinding for that scale.
    return getScaleContexts(ContextKey.class).mapValues(key -> (de.torrino.ac.db.context.ContextBinding) ((de.torrino.ac.db.context.ContextHolder) key.getContext()).getData());
  }
}
