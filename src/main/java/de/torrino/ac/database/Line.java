/*
 * Line entity between two points held in final Point3D fields that are changed in place.
 * readDouble fills them coordinate by coordinate from codes 10/20/30 and 11/21/31, writeDxf writes
 * them back with the upward direction, and the setters fire a change event only when a coordinate
 * actually differs. Drawing emits both endpoints and, when thickness is nonzero, two more shifted
 * along the upward direction.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.CompletionMode;
import de.torrino.util.Iterables;

import java.util.function.Consumer;

import unnamed.Point3;
import unnamed.Point3D;
import unnamed.Point3Impl;
import unnamed.ParseContext;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.TrackingWriter;
import unnamed.Vector3D;
import unnamed.Vector4Like;

/**
 * A line in space from {@link #getStartPoint start} to {@link #getEndPoint end}.
 *
 */
public class Line extends Entity<Line> {

  /**
   * The getters return these same objects, so a caller holding one sees later changes made through
   * the setters or the reader.
   */
  private final Point3D startPoint;
  private final Point3D endPoint;

  public Line(Drawing drawing) {
    super(drawing);
    this.startPoint = new Point3D();
    this.endPoint = new Point3D();
  }

  @Override
  protected void copyFrom(CopyTarget<?> target, DatabaseSession session) {
    super.copyFrom(target, session);
    final Line other = (Line) target;
    // Coordinates are copied into this line's own points, so the two lines do not share point
    // objects.
    this.startPoint.setFrom((Vector4Like) other.startPoint);
    this.endPoint.setFrom((Vector4Like) other.endPoint);
  }

  @Override
  protected Line createEmpty(Drawing drawing) {
    return new Line(drawing);
  }

  @Override
  protected boolean needsClassEntry(DocumentVersion version) {
    return false;
  }

  @Override
  public boolean readDouble(short code, double value, ParseContext context) {
    switch (code) {
      case 10:
      case 20:
      case 30:
        // Each code updates one coordinate of the point in place; the other two keep their values.
        writeDouble(startPoint, code, value);
        return true;
      case 11:
      case 21:
      case 31:
        writeDouble(endPoint, code, value);
        return true;
    }
    return super.readDouble(code, value, context);
  }

  @Override
  public <T> void accept(EntityContextVisitor<T> visitor, T object) {
    visitor.visit(this, object);
  }

  @Override
  public void accept(EntityVisitor visitor) {
    visitor.visit(this);
  }

  public final Point3 getStartPoint() {
    return startPoint;
  }

  public final Point3 getEndPoint() {
    return endPoint;
  }

  public void setStartPoint(Point3 point) {
    setStartPoint(point.getX(), point.getY(), point.getZ());
  }

  public void setStartPoint(double x, double y, double z) {
    // The comparison is exact, so setting the current value again fires no event, while a NaN
    // coordinate never equals itself and always fires one. The old value is snapshotted before the
    // mutation so listeners receive both values.
    if (x != startPoint.x || y != startPoint.y || z != startPoint.z) {
      final Point3Impl old = new Point3Impl(startPoint);
      startPoint.set(x, y, z);
      fireChange("LINE." + "startPoint", old, startPoint);
    }
  }

  public void setEndPoint(Point3 point) {
    setEndPoint(point.getX(), point.getY(), point.getZ());
  }

  public void setEndPoint(double x, double y, double z) {
    if (x != endPoint.x || y != endPoint.y || z != endPoint.z) {
      final Point3Impl old = new Point3Impl(endPoint);
      endPoint.set(x, y, z);
      fireChange("LINE." + "endPoint", old, endPoint);
    }
  }

  @Override
  public String getClassName() {
    return "AcDbLine";
  }

  @Override
  public void writeDxf(TrackingWriter writer) {
    writeEntity(writer, true);
    writer.writePoint(10, getStartPoint());
    writer.writePoint(11, getEndPoint());
    writeUpwardDir(writer);
    writeData(writer);

  }

  @Override
  public void drawWith(Sink3D sink, Transform transform, CompletionMode plane, boolean concurrent) {
    sink.add(transform.transformPoint(this.startPoint));
    sink.add(transform.transformPoint(this.endPoint));
    // For example, thickness 2 with an upward direction of (0,0,1) adds the start and end points
    // raised by (0,0,2), giving four points instead of two.
    final double thickness = getThickness();
    if (thickness != 0.0d) {
      final Vector3D offset = getUpwardDir().scale(thickness);
      sink.add(transform.transform(this.startPoint.add(offset)));
      sink.add(transform.transform(this.endPoint.add(offset)));
    }
  }

  @Override
  public void collectProperties(Consumer<Property> propertyHandler) {
    super.collectProperties(propertyHandler);

    propertyHandler.accept(PropertyFactory.createElementCoded("infLINEpoint1", startPoint, 10));
    propertyHandler.accept(PropertyFactory.createElementCoded("infLINEpoint2", endPoint, 11));
  }

  @Override
  public EntityContextVisitor.EntityTypeName getVisitorType() {
    return EntityContextVisitor.LINE;
  }

  /**
   * Vertices are added in start, end order, and the path uses the line's upward direction.
   */
  public PolylinePath createGripSet() {
    final PolylinePath polyline = new PolylinePath(2, getUpwardDir());
    polyline.addVertex(getStartPoint());
    polyline.addVertex(getEndPoint());
    return polyline;
  }

  @Override
  public String getDxfName() {
    return "LINE";
  }

  @Override
  public Transform getDisplayTransform() {
    return Transform.IDENTITY;
  }

  @Override
  public Category getCategory() {
    return Category.Substantial;
  }

  @Override
  public Iterables<EntityType> getDisplayFlags() {
    return this.getDependencies();
  }
}
