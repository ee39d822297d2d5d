package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import unnamed.Axis;
import unnamed.Vector3D;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * Represents the AcDbBlockFlipGrip subclass of the AcDbBlockGrip class
 */
public class BlockFlipGrip extends BlockGrip<BlockFlipGrip> {
  /**
   * Starts at Vector3D.ZERO and is built up one axis at a time by codes 140, 141 and 142 while
   * reading.
   */
  private Vector3D flipPoint = Vector3D.ZERO;
  private int flipState;

  public BlockFlipGrip(Drawing drawing) {
    super(drawing);
  }

  @Override
  protected void copyFrom(CopyTarget sourceObject, DatabaseSession newOwner) {
    super.copyFrom(sourceObject, newOwner);
    BlockFlipGrip t = (BlockFlipGrip) sourceObject;
    flipPoint = t.flipPoint;
    flipState = t.flipState;
  }

  /**
   * Sets the 'flipPoint' property
   *
   * @param flipPoint the value to set
   */
  public void setFlipPoint(Vector3D flipPoint) {
    this.flipPoint = flipPoint;
  }

  /**
   * Sets the 'flipState' property
   *
   * @param flipState the value to set
   */
  public void setFlipState(int flipState) {
    this.flipState = flipState;
  }

  /**
   * Code 93 is read here only while the AcDbBlockFlipGrip marker is current; under the
   * AcDbBlockGrip marker the same code goes to the cycling weight in BlockGrip.
   */
  @Override
  public boolean readInt(short propertyCode, int value, ParseContext context) {
    if (context.matchesType("AcDbBlockFlipGrip")) {
      if (propertyCode == 93) {
        // The full int is kept, but writeProperties emits it as a short, so values outside the
        // short range are not kept through a write.
        this.flipState = value;
        return true;
      } else {
        return false;
      }
    } else {
      return super.readInt(propertyCode, value, context);
    }
  }

  @Override
  public boolean readDouble(short propertyCode, double value, ParseContext context) {
    if (context.matchesType("AcDbBlockFlipGrip")) {
      Axis direction;
      switch (propertyCode) {
        case 140:
          direction = Axis.X;
          break;
        case 141:
          direction = Axis.Y;
          break;
        case 142:
          direction = Axis.Z;
          break;
        default:
          return false;
      }
      // Each code replaces one component of the stored point, so the three codes may arrive in any
      // order and a missing code leaves that component as it was.
      this.flipPoint = AxisScaling.withCoordinate(this.flipPoint, direction, value);
      return true;
    } else {
      return super.readDouble(propertyCode, value, context);
    }
  }

  @Override
  protected void writeProperties(TrackingWriter writer) {
    // Write the properties of the superclass(es)
    super.writeProperties(writer);
    // Write our own properties
    this.writeOptionalString(writer, "AcDbBlockFlipGrip");
    writer.writeDouble(140, this.flipPoint.getX());
    writer.writeDouble(141, this.flipPoint.getY());
    writer.writeDouble(142, this.flipPoint.getZ());
    // The super call writes the AcDbBlockGrip group first, so this file holds two code 93 values
    // under different subclass markers.
    writer.writeShort(93, this.flipState);
  }

  @Override
  public void accept(Visitor visitor) {
    visitor.visit(this);
  }

  /**
   * Creates a copy of this object by delegating to {@link #createEmptyFlipGrip(Drawing)}.
   *
   * @param newOwner the new owner of the new object
   * @return the result of {@link #createEmptyFlipGrip(Drawing)}
   */
  @Override
  public BlockFlipGrip createEmpty(Drawing newOwner) {
    // Returns whatever createEmptyFlipGrip gives, which in this class is null; new instances come
    // from createEntity through createFlipGrip.
    return this.createEmptyFlipGrip(newOwner);
  }

  /**
   * Always returns {@code null} for this type.
   *
   * @param newOwner the new owner of the new object
   * @return {@code null}
   */
  public BlockFlipGrip createEmptyFlipGrip(Drawing newOwner) {
    return null;
  }

  /**
   * Creates a new, empty instance with the given owner.
   *
   * @param newOwner the new owner
   * @return the created object
   */
  protected BlockFlipGrip createFlipGrip(Drawing newOwner) {
    return new BlockFlipGrip(newOwner);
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
    return "BLOCKFLIPGRIP";
  }

  @Override
  public String getDxfName() {
    return "AcDbBlockFlipGrip";
  }

  @Override
  protected BlockFlipGrip createEntity(Drawing newOwner) {
    return createFlipGrip(newOwner);
  }
}
