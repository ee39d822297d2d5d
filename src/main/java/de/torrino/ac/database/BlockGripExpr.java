package de.torrino.ac.database;

import java.util.function.Consumer;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * Represents the AcDbBlockGripExpr subclass
 */
public class BlockGripExpr extends Grips<BlockGripExpr> {
  /**
   * -1 marks no action until code 91 is read.
   */
  private GripIndex action = new GripIndex(-1, "");

  public BlockGripExpr(Drawing drawing) {
    super(drawing);
  }

  @Override
  protected void copyFrom(CopyTarget sourceObject, DatabaseSession newOwner) {
    super.copyFrom(sourceObject, newOwner);
    BlockGripExpr t = (BlockGripExpr) sourceObject;
    // Copied because readers change name and index in place.
    action = t.action.resolve();
  }

  @Override
  public boolean readString(short propertyCode, String value, ParseContext context) {
    if (context.matchesType("AcDbBlockGripExpr")) {
      switch (propertyCode) {
        // Subclass markers go to the superclass so they are not rejected as unknown codes.
        case 100:
          return super.readString(propertyCode, value, context);
        case 300:
          // Name of the connected action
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
    if (context.matchesType("AcDbBlockGripExpr")) {
      switch (propertyCode) {
        // Code 91 here is the action index; in BlockGrip the same code is node1Index, and the
        // subclass marker decides which applies.
        case 91:
          // The index of the referenced action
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
  protected void writeProperties(TrackingWriter writer) {
    // Write the properties of the superclass(es)
    super.writeProperties(writer);
    // Write our own properties
    this.writeOptionalString(writer, "AcDbBlockGripExpr");
    writer.writeShort(91, this.action.getIndex());
    writer.writeString(300, this.action.getName());
  }

  @Override
  public void collectProperties(Consumer properties) {
    super.collectProperties(properties);
    properties.accept(PropertyFactory.create("infBlockGripExpr#actionConnection#name", this.action.getName(), 300));
    properties.accept(PropertyFactory.create("infBlockGripExpr#actionConnection#id", this.action.getIndex(), this.getActionId(), 91));
  }

  /**
   * Sets the 'action' property
   *
   * @param action the value to set
   */
  public void setAction(GripIndex action) {
    this.action = action;
  }

  /**
   * Retrieve the referenced entity for the connected action
   *
   * @return the referenced entity
   */
  public Geometry.GeometryNode getActionId() {
    // The action index is resolved through the same lookupNodeType lookup as grip nodes.
    return lookupNodeType(this.action.index);
  }

  @Override
  public void accept(Visitor visitor) {
    visitor.visit(this);
  }

  /**
   * Creates a copy of this object by delegating to {@link #createEmptyGripExpr(Drawing)}.
   *
   * @param newOwner the new owner of the new object
   * @return the result of {@link #createEmptyGripExpr(Drawing)}
   */
  @Override
  public BlockGripExpr createEmpty(Drawing newOwner) {
    return this.createEmptyGripExpr(newOwner);
  }

  /**
   * Always returns {@code null} for this type.
   *
   * @param newOwner the new owner of the new object
   * @return {@code null}
   */
  public BlockGripExpr createEmptyGripExpr(Drawing newOwner) {
    return null;
  }

  /**
   * Creates a new, empty instance with the given owner.
   *
   * @param newOwner the new owner
   * @return the created object
   */
  protected BlockGripExpr createGripExpr(Drawing newOwner) {
    return new BlockGripExpr(newOwner);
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
    // The type name differs from the DXF class name; the two are not interchangeable.
    return "BLOCKGRIPLOCATIONCOMPONENT";
  }

  @Override
  public String getDxfName() {
    return "AcDbBlockGripExpr";
  }

  @Override
  protected BlockGripExpr createEntity(Drawing newOwner) {
    return createGripExpr(newOwner);
  }
}
