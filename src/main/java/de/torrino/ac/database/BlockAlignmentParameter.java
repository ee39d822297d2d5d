/*
 * Adds an "aligned" flag to a two-point block parameter. It reads the flag from short code 280
 * under the "AcDbBlockAlignmentParameter" subclass and writes it back as a boolean after the
 * subclass marker. All other state is handled by BlockTwoPointParameter.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * Block alignment parameter.
 */
@SuppressWarnings("unused")
public class BlockAlignmentParameter extends BlockTwoPointParameter<BlockAlignmentParameter>
{
  /**
   * Flag whether parameter is aligned
   */
  private boolean aligned;

  public BlockAlignmentParameter(Drawing c)
  {
    super(c);
  }

  @Override
  protected void copyFrom(CopyTarget n, DatabaseSession q)
  {
    super.copyFrom(n, q);
    final BlockAlignmentParameter src = (BlockAlignmentParameter) n;

    this.aligned = src.aligned;
  }

  /**
   * Sets the "aligned" flag.
   */
  public void setAligned(boolean flag)
  {
    this.aligned = flag;
  }

  @Override
  public boolean readShort(short code, short value, ParseContext q)
  {
    if (q.isSubclass("AcDbBlockAlignmentParameter"))
    {
      switch (code)
      {
        case 280:
          // Any non-zero short counts as aligned. For example, 1 or -1 gives true and 0 gives
          // false.
          aligned = value != 0;
          return true;
        default:
          // Other short codes in this subclass are rejected and never reach the base class.
          return false;
      }
    }
    return super.readShort(code, value, q);
  }

  @Override
  protected void writeProperties(TrackingWriter t)
  {
    super.writeProperties(t);
    writeOptionalString(t, "AcDbBlockAlignmentParameter");
    // Written after the base properties and the subclass marker, in the same place readShort
    // expects it.
    t.writeBoolean(280, aligned);
  }

  @Override
  public void accept(Visitor v) { v.visit(this); }

  public BlockAlignmentParameter createEntity(Drawing c)
  {
    // not supported for this class
    return null;
  }

  /**
   * Factory method.
   */
  protected BlockAlignmentParameter makeInstance(Drawing f)
  {
    return new BlockAlignmentParameter(f);
  }

  @Override
  protected boolean needsClassEntry(DocumentVersion v)
  { return true; }

  @Override
  public Category getCategory()
  { return Category.Venial; }

  @Override
  public Iterables<EntityType> getDisplayFlags()
  { return EntityType.BLOCK_ENTITY; }

  @Override
  public String getTypeName()
  { return "BLOCKALIGNMENTPARAMETER"; }

  @Override
  public String getClassName()
  { return "AcDbBlockAlignmentParameter"; }

  @Override
  protected BlockAlignmentParameter createEmpty(Drawing c)
  {
    return makeInstance(c);
  }

  public CopyTarget createInstance(Drawing c)
  {
    // Yields null, because createEntity is unsupported.
    return createEntity(c);
  }
}
