/*
 * Holds the alignment grip point of a block and reads it axis by axis from group codes 140, 141
 * and 142 under the "AcDbBlockAlignmentGrip" subclass. It writes the point back as the subclass
 * marker followed by the X, Y and Z doubles. The point starts at Point3.ORIGIN and is copied by
 * copyFrom.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import unnamed.Axis;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.TrackingWriter;

/**
 * Block alignment grip.
 */
@SuppressWarnings("unused")
public class BlockAlignmentGrip extends BlockGrip<BlockAlignmentGrip>
{
  /** The grip alignment point. */
  private Point3 grip = Point3.ORIGIN;

  public BlockAlignmentGrip(Drawing c)
  {
    super(c);
  }

  @Override
  protected void copyFrom(CopyTarget n, DatabaseSession q)
  {
    super.copyFrom(n, q);
    final BlockAlignmentGrip src = (BlockAlignmentGrip) n;

    // The Point3 reference is shared with the source rather than rebuilt.
    this.grip = src.grip;
  }

  @Override
  public boolean readDouble(short code, double value, ParseContext q)
  {
    if (q.isSubclass("AcDbBlockAlignmentGrip"))
    {
      final Axis axis;
      switch (code)
      {
        case 140: axis = Axis.X; break;
        case 141: axis = Axis.Y; break;
        case 142: axis = Axis.Z; break;
        // Unknown double codes inside this subclass return false and are not passed to the base
        // class.
        default: return false;
      }
      // Each code sets only its own axis, keeping the others. Starting from the origin, reading
      // 141 = 2.5 selects Axis.Y and applies 2.5 to Y only.
      this.grip = AxisScaling.withCoordinate(this.grip, axis, value);
      return true;
    }
    return super.readDouble(code, value, q);
  }

  @Override
  protected void writeProperties(TrackingWriter t)
  {
    super.writeProperties(t);
    writeOptionalString(t, "AcDbBlockAlignmentGrip");
    // The codes written match the ones readDouble accepts, so the point survives a write and read
    // round trip.
    t.writeDouble(140, this.grip.getX());
    t.writeDouble(141, this.grip.getY());
    t.writeDouble(142, this.grip.getZ());
  }

  /**
   * Sets the alignment point.
   */
  public void setGrip(Point3 grip) { this.grip = grip; }

  @Override
  public void accept(Visitor v) { v.visit(this); }

  public BlockAlignmentGrip createEntity(Drawing c)
  {
    // not supported for this class
    return null;
  }

  /**
   * Factory method.
   */
  protected BlockAlignmentGrip makeInstance(Drawing f)
  {
    return new BlockAlignmentGrip(f);
  }

  @Override
  protected boolean needsClassEntry(DocumentVersion v)
  { return true; }

  @Override
  public Iterables<ObjectCapability> getCapabilities()
  { return Geometry.registry; }

  @Override
  public Category getCategory()
  { return Category.Venial; }

  @Override
  public Iterables<EntityType> getDisplayFlags()
  { return EntityType.BLOCK_ENTITY; }

  @Override
  public String getTypeName()
  { return "BLOCKALIGNMENTGRIP"; }

  @Override
  public String getClassName()
  { return "AcDbBlockAlignmentGrip"; }

  @Override
  protected BlockAlignmentGrip createEmpty(Drawing c)
  {
    return makeInstance(c);
  }

  public CopyTarget createInstance(Drawing c)
  {
    // Always null, because createEntity is unsupported here.
    return createEntity(c);
  }
}
