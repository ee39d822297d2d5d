package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import unnamed.TrackingWriter;

/**
 * Adds only its own subclass marker; all fields and parsing come from
 * BlockLinearConstraintParameter.
 */
public class BlockHorizontalConstraintParameter extends BlockLinearConstraintParameter<BlockHorizontalConstraintParameter> {
  public BlockHorizontalConstraintParameter(Drawing drawing) {
    super(drawing);
  }

  @Override
  protected void writeProperties(TrackingWriter writer) {
    // Write the properties of the superclass(es)
    super.writeProperties(writer);
    // Write our own properties
    this.writeOptionalString(writer, "AcDbBlockHorizontalConstraintParameter");
  }

  @Override
  public void accept(Visitor visitor) {
    visitor.visit(this);
  }

  /**
   * Creates a copy of this object by delegating to {@link #createConstraintParameter(Drawing)}.
   *
   * @param newOwner the new owner of the new object
   * @return the result of {@link #createConstraintParameter(Drawing)}
   */
  @Override
  public BlockHorizontalConstraintParameter createEmpty(Drawing newOwner) {
    // Returns a new, empty instance, the same as createEntity does.
    return this.createConstraintParameter(newOwner);
  }

  /**
   * Always returns {@code null} for this type.
   *
   * @param newOwner the new owner of the new object
   * @return {@code null}
   */
  public BlockHorizontalConstraintParameter createEmptyConstraintParameter(Drawing newOwner) {
    return null;
  }

  /**
   * Creates a new, empty instance with the given owner.
   *
   * @param newOwner the new owner
   * @return the created object
   */
  protected BlockHorizontalConstraintParameter createConstraintParameter(Drawing newOwner) {
    return new BlockHorizontalConstraintParameter(newOwner);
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
    return "BLOCKHORIZONTALCONSTRAINTPARAMETER";
  }

  @Override
  public String getDxfName() {
    return "AcDbBlockHorizontalConstraintParameter";
  }

  @Override
  protected BlockHorizontalConstraintParameter createEntity(Drawing newOwner) {
    return createConstraintParameter(newOwner);
  }
}
