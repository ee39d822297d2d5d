package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import unnamed.ParseContext;
import unnamed.Point3D;
import unnamed.TrackingWriter;

/**
 * Represents the AcDbBlockFlipParameter subclass
 */
public class BlockFlipParameter extends BlockTwoPointParameter<BlockFlipParameter> {
  /**
   * Defaults are what gets written when a file leaves out the matching code.
   */
  private String name = "";
  private String description = "";
  private Point3D flipType = new Point3D();
  private String falseLabel = "Not flipped";
  private String trueLabel = "Flipped";
  /**
   * Index -1 together with the name "UpdateFlip" is the action reference used until codes 96 and
   * 309 are read.
   */
  private Grips.GripIndex action = new Grips.GripIndex(-1, "UpdateFlip");

  public BlockFlipParameter(Drawing drawing) {
    super(drawing);
  }

  @Override
  protected void copyFrom(CopyTarget sourceObject, DatabaseSession newOwner) {
    super.copyFrom(sourceObject, newOwner);
    BlockFlipParameter t = (BlockFlipParameter) sourceObject;
    name = t.name;
    description = t.description;
    flipType = t.flipType;
    falseLabel = t.falseLabel;
    trueLabel = t.trueLabel;
    // The action is copied rather than shared because readers change its name and index in place.
    action = t.action.resolve();
  }

  @Override
  public boolean readString(short propertyCode, String value, ParseContext context) {
    if (context.matchesType("AcDbBlockFlipParameter")) {
      switch (propertyCode) {
        // Subclass and extended-data markers go to the superclass even while this subclass is
        // current, so they are not dropped as unknown codes.
        case 100:
        case 1001:
          return super.readString(propertyCode, value, context);
        case 305:
          // Property name from property palette
          this.name = value;
          return true;
        case 306:
          // Description of the flip parameter
          this.description = value;
          return true;
        case 307:
          // False label
          this.falseLabel = value;
          return true;
        case 308:
          // True label
          this.trueLabel = value;
          return true;
        case 309:
          // Name of the flip action
          this.action.name = value;
          return true;
        default:
          return false;
      }
    } else {
      return super.readString(propertyCode, value, context);
    }
  }

  @Override
  public boolean readInt(short propertyCode, int value, ParseContext context) {
    if (context.matchesType("AcDbBlockFlipParameter")) {
      switch (propertyCode) {
        case 96:
          this.action.index = value;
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
    if (context.matchesType("AcDbBlockFlipParameter")) {
      switch (propertyCode) {
        case 1012:
        case 1022:
        case 1032:
          // Codes 1012, 1022 and 1032 each set one coordinate of flipType and are matched to an
          // axis by their code.
          this.flipType = AxisScaling.withCoordinate(this.flipType, propertyCode, value);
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
    this.writeOptionalString(writer, "AcDbBlockFlipParameter");
    writer.writeString(305, this.name);
    writer.writeString(306, this.description);
    writer.writeString(307, this.falseLabel);
    writer.writeString(308, this.trueLabel);
    // Only 1012 is named here; writePoint is given the base code for all three coordinates.
    writer.writePoint(1012, this.flipType);
    // Name (309) is written before index (96); reading takes them in either order.
    writer.writeString(309, this.action.getName());
    writer.writeShort(96, this.action.getIndex());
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
   * Sets the 'flipType' property
   *
   * @param flipType the value to set
   */
  public void setFlipType(Point3D flipType) {
    this.flipType = flipType;
  }

  /**
   * Sets the 'false state label' property
   *
   * @param falseLabel the value to set
   */
  public void setFalseLabel(String falseLabel) {
    this.falseLabel = falseLabel;
  }

  /**
   * Sets the 'true state label' property
   *
   * @param trueLabel the value to set
   */
  public void setTrueLabel(String trueLabel) {
    this.trueLabel = trueLabel;
  }

  /**
   * Sets the 'action ID' property
   *
   * @param action the value to set
   */
  public void setAction(Grips.GripIndex action) {
    // The object is stored without a copy, so later changes made by the caller or by reading show
    // up in both places.
    this.action = action;
  }

  @Override
  public void accept(Visitor visitor) {
    visitor.visit(this);
  }

  /**
   * Creates a copy of this object by delegating to {@link #createEmptyFlipParameter(Drawing)}.
   *
   * @param newOwner the new owner of the new object
   * @return the result of {@link #createEmptyFlipParameter(Drawing)}
   */
  @Override
  public BlockFlipParameter createEmpty(Drawing newOwner) {
    return this.createEmptyFlipParameter(newOwner);
  }

  /**
   * Always returns {@code null} for this type.
   *
   * @param newOwner the new owner of the new object
   * @return {@code null}
   */
  public BlockFlipParameter createEmptyFlipParameter(Drawing newOwner) {
    return null;
  }

  /**
   * Creates a new, empty instance with the given owner.
   *
   * @param newOwner the new owner
   * @return the created object
   */
  protected BlockFlipParameter createFlipParameter(Drawing newOwner) {
    return new BlockFlipParameter(newOwner);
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
    return "BLOCKFLIPPARAMETER";
  }

  @Override
  public String getDxfName() {
    return "AcDbBlockFlipParameter";
  }

  @Override
  protected BlockFlipParameter createEntity(Drawing newOwner) {
    return createFlipParameter(newOwner);
  }
}
