package de.torrino.ac.database;

import java.util.function.Consumer;

import de.torrino.cad.Drawing;
import unnamed.ParseContext;
import unnamed.Point3D;
import unnamed.TrackingWriter;

/**
 * Represents the AcDbBlockGrip subclass
 */
public abstract class BlockGrip<T extends BlockGrip<T>> extends ActionEntity<T> {
  /**
   * Node indexes are positions that nodeAt resolves, not object handles; a stale index gives a
   * different or missing node.
   */
  private int node1Index;
  private int node2Index;
  private Point3D position = new Point3D();
  /**
   * Stored as a boolean; on read any non-zero code 280 value counts as true.
   */
  private boolean cycling;
  private int cyclingWeight;

  protected BlockGrip(Drawing drawing) {
    super(drawing);
  }

  @Override
  protected void copyFrom(CopyTarget<?> sourceObject, DatabaseSession newOwner) {
    super.copyFrom(sourceObject, newOwner);
    // A raw cast; a source of another class fails with ClassCastException.
    BlockGrip t = (BlockGrip) sourceObject;
    node1Index = t.node1Index;
    node2Index = t.node2Index;
    // Shared rather than copied, which relies on Point3D not being changed in place.
    position = t.position;
    cycling = t.cycling;
    cyclingWeight = t.cyclingWeight;
  }

  @Override
  public boolean readInt(short propertyCode, int value, ParseContext context) {
    if (context.matchesType("AcDbBlockGrip")) {
      switch (propertyCode) {
        case 91:
          // The index of the first node
          this.node1Index = value;
          return true;
        case 92:
          // The index of the second node
          this.node2Index = value;
          return true;
        case 93:
          // The value of the cycling weight
          cyclingWeight = value;
          return true;
        default:
          return false;
      }
    } else {
      return super.readInt(propertyCode, value, context);
    }
  }

  @Override
  public boolean readDouble(short propertyCode, double value, ParseContext context) {
    if (context.matchesType("AcDbBlockGrip")) {
      switch (propertyCode) {
        case 1010:
        case 1020:
        case 1030:
          // Each of 1010, 1020 and 1030 sets one coordinate of the position.
          position = AxisScaling.withCoordinate(position, propertyCode, value);
          return true;
        default:
          return false;
      }
    } else {
      return super.readDouble(propertyCode, value, context);
    }
  }

  @Override
  public boolean readShort(short propertyCode, short value, ParseContext context) {
    if (context.matchesType("AcDbBlockGrip")) {
      if (propertyCode == 280) {
        // True if the grip is "cycling"
        this.cycling = value != 0;
        return true;
      } else {
        return false;
      }
    } else {
      return super.readShort(propertyCode, value, context);
    }
  }

  @Override
  protected void writeProperties(TrackingWriter writer) {
    // Write the properties of the superclass(es)
    super.writeProperties(writer);
    // Write our own properties
    this.writeOptionalString(writer, "AcDbBlockGrip");
    // Indexes are kept as int but written as shorts, so indexes above the short range do not come
    // back the same.
    writer.writeShort(91, node1Index);
    writer.writeShort(92, node2Index);
    writer.writePoint(1010, position);
    writer.writeBoolean(280, cycling);
    writer.writeShort(93, cyclingWeight);
  }

  @Override
  public void collectProperties(Consumer<Property> properties) {
    super.collectProperties(properties);
    // Shows both the raw index and the node it resolves to, so a broken reference is visible.
    properties.accept(PropertyFactory.create("infBlockGrip#node1", node1Index, getNode1(), 91));
    properties.accept(PropertyFactory.create("infBlockGrip#node2", node2Index, getNode2(), 92));
    properties.accept(PropertyFactory.create("infBlockGrip#position", position, 1010, 1020, 1030));
    properties.accept(PropertyFactory.create("infBlockGrip#cycling", cycling, 280));
    properties.accept(PropertyFactory.create("infBlockGrip#cyclingWeight", cyclingWeight, 93));
  }

  /**
   * Sets the 'node1Index' property
   *
   * @param node1Index the value to set
   */
  public void setNode1Index(int node1Index) {
    this.node1Index = node1Index;
  }

  /**
   * Retrieve the referenced (geometry) entity for node1
   *
   * @return the referenced entity
   */
  public Geometry.GeometryNode getNode1() {
    return lookupNodeType(this.node1Index);
  }

  /**
   * Sets the 'node2Index' property
   *
   * @param node2Index the value to set
   */
  public void setNode2Index(int node2Index) {
    this.node2Index = node2Index;
  }

  /**
   * Retrieve the referenced (geometry) entity for node2
   *
   * @return the referenced entity
   */
  public Geometry.GeometryNode getNode2() {
    return lookupNodeType(this.node2Index);
  }

  /**
   * Sets the 'position' property
   *
   * @param position the value to set
   */
  public void setPosition(Point3D position) {
    this.position = position;
  }

  /**
   * Sets the 'cycling' property
   *
   * @param cycling the value to set
   */
  public void setCycling(boolean cycling) {
    this.cycling = cycling;
  }

  /**
   * Sets the 'cyclingWeight' property
   *
   * @param cyclingWeight the value to set
   */
  public void setCyclingWeight(int cyclingWeight) {
    this.cyclingWeight = cyclingWeight;
  }

}
