/*
 * Holds an array action for a block: four grip slots, each with an int index and a string name,
 * plus row and column spacing. Group codes under "AcDbBlockArrayAction" map to these slots by
 * offset. Int codes 92 to 95 set the indices, string codes 301 to 304 set the names, and doubles
 * 140 and 141 set the spacings. Writing emits the indices first, then the names, then the
 * spacings, which is the layout the readers accept.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;
import unnamed.Lists;
import unnamed.ObjectIndexable;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * Array Action info.
 */
@SuppressWarnings("unused")
public class BlockArrayAction extends BlockAction<BlockArrayAction>
{
  /**
   * Controlling Grip indices and String values.
   */
  private final ObjectIndexable<Grips.GripIndex> items =
      ObjectIndexable.generate(4, Grips.GripIndex::new);

  /**
   * The row spacing value.
   */
  private double rowSpacing;

  /**
   * The column spacing value.
   */
  private double columnSpacing;


  public BlockArrayAction(Drawing c)
  {
    super(c);
  }

  @Override
  protected void copyFrom(CopyTarget n, DatabaseSession q)
  {
    super.copyFrom(n, q);
    final BlockArrayAction src = (BlockArrayAction) n;

    // The source slots are mapped through GripIndex::resolve before they replace this action's
    // slots, rather than being shared directly.
    this.items.setFrom(Lists.map(src.items, Grips.GripIndex::resolve));
    this.rowSpacing = src.rowSpacing;
    this.columnSpacing = src.columnSpacing;
  }

  @Override
  public boolean readString(short code, String value, ParseContext q)
  {
    if (q.isSubclass("AcDbBlockArrayAction"))
    {
      switch (code)
      {
        case 301: case 302: case 303: case 304:
          // The offset from 301 picks the slot. For example, code 303 sets the name of slot 2.
          this.items.get(code - 301).name = value;
          return true;
        case 100: case 1001:
          // Subclass markers and XData application names are left to the base class. All other
          // unknown string codes are rejected.
          break;  // passed on to super
        default:
          return false;
      }
    }
    return super.readString(code, value, q);
  }

  @Override
  public boolean readInt(short code, int value, ParseContext q)
  {
    if (q.isSubclass("AcDbBlockArrayAction"))
    {
      switch (code)
      {
        case 92: case 93: case 94: case 95:
          // The offset from 92 picks the slot. For example, code 94 sets the index of slot 2.
          this.items.get(code - 92).index = value;
          return true;
        default:
          // Any other int code within this subclass returns false and is not passed to the base
          // class.
          return false;
      }
    }
    return super.readInt(code, value, q);
  }

  @Override
  public boolean readDouble(short code, double value, ParseContext q)
  {
    if (q.isSubclass("AcDbBlockArrayAction"))
    {
      switch (code)
      {
        case 140:
          this.rowSpacing = value;
          return true;
        case 141:
          this.columnSpacing = value;
          return true;
        default:
          // Only 140 and 141 are accepted, and other doubles here are rejected.
          return false;
      }
    }
    return super.readDouble(code, value, q);
  }

  @Override
  protected void writeProperties(TrackingWriter t)
  {
    super.writeProperties(t);
    writeOptionalString(t, "AcDbBlockArrayAction");
    int i;
    // Codes count up from 92, one per slot, so with four slots the codes 92 to 95 are written.
    i = 92;
    for (Grips.GripIndex e1 : this.items)
      t.writeInt(i++, e1.getIndex());
    // Names restart at 301 and follow the same slot order as the indices.
    i = 301;
    for (Grips.GripIndex e1 : this.items)
      t.writeString(i++, e1.getName());
    t.writeDouble(140, this.rowSpacing);
    t.writeDouble(141, this.columnSpacing);
  }

  public ObjectIndexable<Grips.GripIndex> getItems() { return this.items; }

  /**
   * Sets the row spacing value.
   */
  public void setRowSpacing(double spacing) { this.rowSpacing = spacing; }

  /**
   * Sets the column spacing value.
   */
  public void setColumnSpacing(double spacing) { this.columnSpacing = spacing; }

  @Override
  public void accept(Visitor v) { v.visit(this); }

  public BlockArrayAction createEntity(Drawing c)
  {
    // not supported for this class
    return null;
  }

  /**
   * Factory method.
   */
  protected BlockArrayAction makeInstance(Drawing f)
  {
    return new BlockArrayAction(f);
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
  { return "BLOCKARRAYACTION"; }

  @Override
  public String getClassName()
  { return "AcDbBlockArrayAction"; }

  @Override
  protected BlockArrayAction createEmpty(Drawing c)
  {
    return makeInstance(c);
  }

  public CopyTarget createInstance(Drawing c)
  {
    // Returns null, because createEntity is unsupported here.
    return createEntity(c);
  }
}
