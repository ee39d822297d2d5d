package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import unnamed.TrackingWriter;

/**
 * Represents the AcDbBlockLookupGrip subclass of the AcDbBlockGrip class
 */
public class BlockLookupGrip extends BlockGrip<BlockLookupGrip> {
  /**
   * Has no fields of its own; all grip data comes from BlockGrip.
   */
  public BlockLookupGrip(Drawing drawing) {
    super(drawing);
  }

  @Override
  protected void writeProperties(TrackingWriter writer) {
    // Write the properties of the superclass(es)
    super.writeProperties(writer);
    // Write our own properties
    this.writeOptionalString(writer, "AcDbBlockLookUpGrip");
  }

  @Override
  public void accept(Visitor visitor) {
    visitor.visit(this);
  }

  /**
   * Creates a copy of this object by delegating to {@link #createEmptyLookUpGrip(Drawing)}.
   *
   * @param newOwner the new owner of the new object
   * @return the result of {@link #createEmptyLookUpGrip(Drawing)}
   */
  @Override
  public BlockLookupGrip createEmpty(Drawing newOwner) {
    // Returns null in this class; real instances come from createEntity through createLookUpGrip.
    return this.createEmptyLookUpGrip(newOwner);
  }

  /**
   * Always returns {@code null} for this type.
   *
   * @param newOwner the new owner of the new object
   * @return {@code null}
   */
  public BlockLookupGrip createEmptyLookUpGrip(Drawing newOwner) {
    return null;
  }

  /**
   * Creates a new, empty instance with the given owner.
   *
   * @param newOwner the new owner
   * @return the created object
   */
  protected BlockLookupGrip createLookUpGrip(Drawing newOwner) {
    return new BlockLookupGrip(newOwner);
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
    return "BLOCKLOOKUPGRIP";
  }

  @Override
  public String getDxfName() {
    return "AcDbBlockLookupGrip";
  }

  @Override
  protected BlockLookupGrip createEntity(Drawing newOwner) {
    return createLookUpGrip(newOwner);
  }
}
