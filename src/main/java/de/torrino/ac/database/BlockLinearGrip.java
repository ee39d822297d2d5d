package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import unnamed.Axis;
import unnamed.Vector3D;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * Represents the AcDbBlockLinearGrip  subclass of the AcDbBlockGrip class
 */
public class BlockLinearGrip extends BlockGrip<BlockLinearGrip> {
  /**
   * Starts at Vector3D.DEFAULT; each of codes 140 to 142 replaces one component.
   */
  private Vector3D linearVector = Vector3D.DEFAULT;

  public BlockLinearGrip(Drawing drawing) {
    super(drawing);
  }

  @Override
  protected void copyFrom(CopyTarget sourceObject, DatabaseSession newOwner) {
    super.copyFrom(sourceObject, newOwner);
    BlockLinearGrip t = (BlockLinearGrip) sourceObject;
    linearVector = t.linearVector;
  }

  @Override
  public boolean readDouble(short propertyCode, double value, ParseContext context) {
    if (context.matchesType("AcDbBlockLinearGrip")) {
      switch (propertyCode) {
        case 140:
        case 141:
        case 142:
          // 140 minus 140 gives axis index 0, so 140 gives X, 141 gives Y and 142 gives Z.
          this.linearVector = this.linearVector.withComponent(Axis.fromIndex(propertyCode - 140), value);
          return true;
        default:
          return false;
      }
    } else {
      return super.readDouble(propertyCode, value, context);
    }
  }

  /**
   * The superclass group with its own code 93 is written first, then this subclass marker and the
   * vector.
   */
  @Override
  protected void writeProperties(TrackingWriter writer) {
    // Write the properties of the superclass(es)
    super.writeProperties(writer);
    // Write our own properties
    this.writeOptionalString(writer, "AcDbBlockLinearGrip");
    writer.writeDouble(140, this.linearVector.getX());
    writer.writeDouble(141, this.linearVector.getY());
    writer.writeDouble(142, this.linearVector.getZ());
  }

  /**
   * Sets the 'linearVector' property
   *
   * @param linearVector the value to set
   */
  public void setLinearVector(Vector3D linearVector) {
    this.linearVector = linearVector;
  }

  @Override
  public void accept(Visitor visitor) {
    visitor.visit(this);
  }

  /**
   * Creates a copy of this object by delegating to {@link #createEmptyLinearGrip(Drawing)}.
   *
   * @param newOwner the new owner of the new object
   * @return the result of {@link #createEmptyLinearGrip(Drawing)}
   */
  @Override
  public BlockLinearGrip createEmpty(Drawing newOwner) {
    // Returns null in this class; real instances come from createEntity through createLinearGrip.
    return this.createEmptyLinearGrip(newOwner);
  }

  /**
   * Always returns {@code null} for this type.
   *
   * @param newOwner the new owner of the new object
   * @return {@code null}
   */
  public BlockLinearGrip createEmptyLinearGrip(Drawing newOwner) {
    return null;
  }

  /**
   * Creates a new, empty instance with the given owner.
   *
   * @param newOwner the new owner
   * @return the created object
   */
  protected BlockLinearGrip createLinearGrip(Drawing newOwner) {
    return new BlockLinearGrip(newOwner);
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
    return "BLOCKLINEARGRIP";
  }

  @Override
  public String getDxfName() {
    return "AcDbBlockLinearGrip";
  }

  @Override
  protected BlockLinearGrip createEntity(Drawing newOwner) {
    return createLinearGrip(newOwner);
  }
}
