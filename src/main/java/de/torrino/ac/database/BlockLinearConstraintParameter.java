package de.torrino.ac.database;

import java.util.PrimitiveIterator;

import de.torrino.cad.Drawing;
import unnamed.Axis;
import unnamed.Vector3D;
import unnamed.DoubleList;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * Represents the AcDbBlockLinearConstraintParameter subclass
 */
public abstract class BlockLinearConstraintParameter<T extends BlockLinearConstraintParameter<T>> extends BlockConstraintParameter<T> {
  /**
   * Reading and writing match on getSubclassMarker(), so subclasses that override it reuse this
   * parsing under their own marker.
   */
  private String name = "";
  private String description = "";
  private double distance;
  private String valueLabel = "";
  private int distanceType;
  private Vector3D distanceVector = Vector3D.DEFAULT;
  private DoubleList breakpoints = DoubleList.empty();

  protected BlockLinearConstraintParameter(Drawing drawing) {
    super(drawing);
  }

  @Override
  protected void copyFrom(CopyTarget<?> sourceObject, DatabaseSession newOwner) {
    super.copyFrom(sourceObject, newOwner);
    BlockLinearConstraintParameter t = (BlockLinearConstraintParameter) sourceObject;
    name = t.name;
    description = t.description;
    distance = t.distance;
    valueLabel = t.valueLabel;
    distanceType = t.distanceType;
    distanceVector = t.distanceVector;
    breakpoints = t.breakpoints;
  }

  @Override
  public boolean readString(short propertyCode, String value, ParseContext context) {
    if (context.matchesType(getSubclassMarker())) {
      switch (propertyCode) {
        case 100:
          return super.readString(propertyCode, value, context);
        case 305:
          // Property name in the property palette
          this.name = value;
          return true;
        case 306:
          // Description of the linear constraint parameter
          this.description = value;
          return true;
        case 307:
          // Expression label for the constraint value
          this.valueLabel = value;
          return true;
        default:
          return false;
      }
    } else {
      return super.readString(propertyCode, value, context);
    }
  }

  @Override
  public boolean readShort(short propertyCode, short value, ParseContext context) {
    if (context.matchesType(getSubclassMarker())) {
      switch (propertyCode) {
        case 175:
          // The number of breakpoints
          breakpoints = DoubleList.empty();
          return true;
        default:
          return false;
      }
    } else {
      return super.readShort(propertyCode, value, context);
    }
  }

  @Override
  public boolean readInt(short propertyCode, int value, ParseContext context) {
    if (context.matchesType(getSubclassMarker())) {
      switch (propertyCode) {
        case 96:
          // The distance type
          this.distanceType = value;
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
    if (context.matchesType(getSubclassMarker())) {
      switch (propertyCode) {
        case 140:
          // The distance value
          this.distance = value;
          return true;
        case 141:
        case 142:
        case 143:
          // The distance vector
          this.distanceVector = this.distanceVector.withComponent(Axis.fromIndex(propertyCode - 141), value);
          return true;
        case 144:
          // The breakpoint value
          breakpoints = breakpoints.append(value);
          return true;
        default:
          return false;
      }
    } else {
      return super.readDouble(propertyCode, value, context);
    }
  }

  /**
   * @return the subclass marker used when reading and writing this class's properties
   */
  protected String getSubclassMarker() {
    return "AcDbBlockLinearConstraintParameter";
  }

  @Override
  protected void writeProperties(TrackingWriter writer) {
    // Write the properties of the superclass(es)
    super.writeProperties(writer);
    // Write our own properties
    this.writeOptionalString(writer, getSubclassMarker());
    writer.writeString(305, this.name);
    writer.writeString(306, this.description);
    writer.writeDouble(140, this.distance);
    writer.writeString(307, this.valueLabel);
    writer.writeShort(96, this.distanceType);
    writer.writeDouble(141, this.distanceVector.getX());
    writer.writeDouble(142, this.distanceVector.getY());
    writer.writeDouble(143, this.distanceVector.getZ());
    // The count is written from the list size so that it always matches the 144 entries after it.
    writer.writeInt(175, this.breakpoints.size());
    for (PrimitiveIterator.OfDouble i = breakpoints.doubleIterator(); i.hasNext(); ) {
      writer.writeDouble(144, i.nextDouble());
    }
  }


  /**
   * Sets the 'property name' property
   *
   * @param name the value to set
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * Sets the 'description' property
   *
   * @param description the value to set
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Sets the 'distance' property
   *
   * @param distance the value to set
   */
  public void setDistance(double distance) {
    this.distance = distance;
  }

  /**
   * Sets the 'distance type' property
   *
   * @param distanceType the value to set
   */
  public void setDistanceType(int distanceType) {
    this.distanceType = distanceType;
  }

  /**
   * Sets the 'distance vector' property
   *
   * @param distanceVector the value to set
   */
  public void setDistanceVector(Vector3D distanceVector) {
    this.distanceVector = distanceVector;
  }

  /**
   * Sets the 'breakpoints' property
   *
   * @param breakpoints the value to set
   */
  public void setBreakpoints(DoubleList breakpoints) {
    this.breakpoints = breakpoints;
  }
}
