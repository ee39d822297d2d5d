package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * Represents the AcDbBlockLinearParameter subclass
 */
public class BlockLinearParameter extends BlockTwoPointParameter<BlockLinearParameter> {
  private String name = "";
  private String description = "";
  private double distance;
  /**
   * Holds the label, bound type, lower and upper bounds, increment and value list for the
   * distance; written as a block with codes 307, 96, 141 and 175.
   */
  private ValueRange distanceState = new ValueRange();

  public BlockLinearParameter(Drawing drawing) {
    super(drawing);
  }

  @Override
  protected void copyFrom(CopyTarget sourceObject, DatabaseSession newOwner) {
    super.copyFrom(sourceObject, newOwner);
    BlockLinearParameter t = (BlockLinearParameter) sourceObject;
    name = t.name;
    description = t.description;
    distance = t.distance;
    // Copied into this object's own ValueRange, so the two parameters do not share state.
    this.distanceState.copyFrom(t.distanceState);
  }

  @Override
  public boolean readString(short propertyCode, String value, ParseContext context) {
    if (context.matchesType("AcDbBlockLinearParameter")) {
      switch (propertyCode) {
        case 100:
          return super.readString(propertyCode, value, context);
        case 305:
          // Property name in the property palette
          this.name = value;
          return true;
        case 306:
          // Description of the linear parameter
          this.description = value;
          return true;
        case 307:
          // Expression label for the distance value
          this.distanceState.setLabel(value);
          return true;
        case 1001:
          return super.readString(propertyCode, value, context);
        default:
          return false;
      }
    } else {
      return super.readString(propertyCode, value, context);
    }
  }

  @Override
  public boolean readShort(short propertyCode, short value, ParseContext context) {
    if (context.matchesType("AcDbBlockLinearParameter")) {
      switch (propertyCode) {
        case 175:
          // Number of distance values on the state
          this.distanceState.clearValues();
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
    if (context.matchesType("AcDbBlockLinearParameter")) {
      switch (propertyCode) {
        case 96:
          // The bound type of the distance state
          this.distanceState.setBoundType(ValueRange.RangeBoundType.fromMask(value));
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
    if (context.matchesType("AcDbBlockLinearParameter")) {
      switch (propertyCode) {
        case 140:
          // The distance value of the parameter
          this.distance = value;
          return true;
        case 141:
          this.distanceState.setLowerBound(value);
          return true;
        case 142:
          this.distanceState.setUpperBound(value);
          return true;
        case 143:
          this.distanceState.setIncrement(value);
          return true;
        case 144:
          // Values are added in file order, and duplicates are kept.
          this.distanceState.addValue(value);
          return true;
        default:
          return false;
      }
    } else {
      return super.readDouble(propertyCode, value, context);
    }
  }

  @Override
  protected void writeProperties(TrackingWriter writer) {
    // Write the properties of the superclass(es)
    super.writeProperties(writer);
    // Write our own properties
    this.writeOptionalString(writer, "AcDbBlockLinearParameter");
    writer.writeString(305, this.name);
    writer.writeString(306, this.description);
    writer.writeDouble(140, this.distance);
    // The ValueRange writes its own fields starting from the codes given; the order of the 140
    // code relative to them does not matter for reading.
    this.distanceState.write(writer, 307, 96, 141, 175);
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
   * Sets the 'distance state' property
   *
   * @param distanceState the value to set
   */
  public void setDistanceState(ValueRange distanceState) {
    // Stored without a copy, unlike copyFrom, so the caller's object is shared.
    this.distanceState = distanceState;
  }

  @Override
  public void accept(Visitor visitor) {
    visitor.visit(this);
  }

  /**
   * Creates a copy of this object by delegating to {@link #createEmptyLinearParameter(Drawing)}.
   *
   * @param newOwner the new owner of the new object
   * @return the result of {@link #createEmptyLinearParameter(Drawing)}
   */
  @Override
  public BlockLinearParameter createEmpty(Drawing newOwner) {
    return this.createEmptyLinearParameter(newOwner);
  }

  /**
   * Always returns {@code null} for this type.
   *
   * @param newOwner the new owner of the new object
   * @return {@code null}
   */
  public BlockLinearParameter createEmptyLinearParameter(Drawing newOwner) {
    return null;
  }

  /**
   * Creates a new, empty instance with the given owner.
   *
   * @param newOwner the new owner
   * @return the created object
   */
  protected BlockLinearParameter createLinearParameter(Drawing newOwner) {
    return new BlockLinearParameter(newOwner);
  }

  @Override
  protected boolean needsClassEntry(DocumentVersion version) {
    return true;
  }

  @Override
  public Iterables<ObjectCapability> getCapabilities() {
    return Geometry.registry;
  }

  @Override
  public Category getCategory() {
    return Category.Venial;
  }

  @Override
  public Iterables<EntityType> getDisplayFlags() {
    return EntityType.DEFAULT_FLAGS;
  }

  @Override
  public String getTypeName() {
    return "BLOCKLINEARPARAMETER";
  }

  @Override
  public String getDxfName() {
    return "AcDbBlockLinearParameter";
  }

  @Override
  protected BlockLinearParameter createEntity(Drawing newOwner) {
    return createLinearParameter(newOwner);
  }
}
