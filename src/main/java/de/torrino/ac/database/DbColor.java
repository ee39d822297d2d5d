/*
 * Holds a named color object made of a color index (group 62), an AciColor value (group 420) and a
 * book name (group 430). The read hooks take these groups from DXF input and pass every other code
 * to the superclass. writeTo emits them, for V2004 and later only, between the common DXF header
 * and the remaining data. The setters for index and color fire a change event only when the value
 * really changes. Cloning into another drawing goes through visit(session) and puts an inactive
 * clone into the target's color table, while lookupColor finds the counterpart there by entry
 * name.
 */
package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

import java.util.function.Consumer;

import unnamed.ParseContext;
import unnamed.TrackingWriter;

/**
 * Color object (DBCOLOR).
 */
@SuppressWarnings({"SameReturnValue", "WeakerAccess", "SwitchStatementWithoutDefaultBranch"})
public class DbColor extends NamedDbObject<DbColor>
{
  // Group 62, kept as a short. setColorIndex limits it to 1..255, while reading group 62 stores
  // any short as given.
  private short colorIndex;
  private AciColor color = AciColor.DEFAULT_COLOR;
  // Group 430. It starts empty, and collectProperties lists it only when it is non-empty.
  private String bookName = "";

  @SuppressWarnings("WeakerAccess")
  DbColor(Drawing doc)
  {
    super(doc);
  }

  @Override
  protected void copyFrom(CopyTarget fromObject, DatabaseSession session)
  {
    super.copyFrom(fromObject, session);
    DbColor other = (DbColor)fromObject;
    this.colorIndex = other.colorIndex;
    this.color = other.color;
    this.bookName = other.bookName;
  }

  // Finds this color's counterpart in another drawing by entry name, through that drawing's color
  // table, and returns null when the drawing has no table; createFromDocument uses it.
  public DbColor lookupColor(Drawing doc)
  {
    final NamedCollection<DbColor> colors = doc.getColorTable();
    return colors != null ? colors.getByName(getEntryName()) : null;
  }

  @SuppressWarnings("EmptyMethod")
  protected DbColor newColorFor(Drawing doc)
  {
    return null;
  }

  @Override
  public boolean readString(short code, String value, ParseContext itf)
  {
    switch (code)
    {
      case 430:
        bookName = value;
        return true;
      default:
        return super.readString(code, value, itf);
    }
  }

  @Override
  protected boolean needsClassEntry(DocumentVersion version)
  {
    // The object type needs a class entry only from R13 on.
    return version.isR13OrLater();
  }

  /**
   * Set 2004+ color index
   *
   * @param newValue the new value, must be between 1 and 255
   */
  public void setColorIndex(int newValue)
  {
    // The check runs on the int before the short cast, so 0 or 300 is rejected instead of being
    // stored truncated.
    if (newValue < 1 || newValue > 255)
    {
      throw new IllegalArgumentException("Color index may only have values between 1 and 255!");
    }
    short oldValue = colorIndex;
    colorIndex = (short)newValue;
    // Setting the same index twice, e.g. 7 and then 7 again, fires only one event.
    if (oldValue != colorIndex)
    {
      fireChange("DBCOLOR.associatedColorIndex", oldValue, colorIndex);
    }
  }

  /**
   * Returns the color for {@link DocumentVersion#V2004} and later.
   *
   * @return the value
   */
  public AciColor getColor()
  {
    return color;
  }

  public void setColor(AciColor value)
  {
    // Because equals is called on the argument, a null value throws NullPointerException here; an
    // equal value fires no event.
    if (!value.equals(color))
    {
      AciColor oldValue = color;
      color = value;
      fireChange("DBCOLOR.color", oldValue, value);
    }
  }

  public void setBookName(String colorName)
  {
    this.bookName = colorName;
  }

  @Override
  public boolean readShort(short code, short value, ParseContext itf)
  {
    switch (code)
    {
      case 62:
        // Stored as is, with no range check and no change event, unlike setColorIndex.
        colorIndex = value;
        return true;
      default:
        return super.readShort(code, value, itf);
    }
  }

  @Override
  public boolean readInt(short code, int value, ParseContext itf)
  {
    switch (code)
    {
      case 420:
        // Goes through setColor, so a decoded color that differs from the current one fires a
        // change event; fromShortcutOr gets DEFAULT_COLOR as its fallback.
        setColor(AciColor.fromShortcutOr(value, AciColor.DEFAULT_COLOR));
        return true;
      default:
        return super.readInt(code, value, itf);
    }
  }

  @Override
  public String getTypeName()
  {
    return "DBCOLOR";
  }

  @Override
  public String getDxfName()
  {
    return "AcDbColor";
  }

  @Override
  public void writeTo(TrackingWriter itf)
  {
    writeDxf(itf);

    // Groups 62, 420 and 430 are written only for V2004 and later; older versions get none of the
    // three.
    if (itf.getVersion().isAtLeast(DocumentVersion.V2004))
    {
      itf.writeShort(62, colorIndex);
      itf.writeInt(420, color.getEncodedValue());
      itf.writeString(430, bookName);
    }

    writeData(itf);
  }

  @Override
  public void collectProperties(Consumer list)
  {
    super.collectProperties(list);
    list.accept(PropertyFactory.create("infDBCOLORname", getEntryName()));
    if (!bookName.isEmpty())
    {
      list.accept(PropertyFactory.create("infDBCOLORbookName", bookName));
    }
    list.accept(PropertyFactory.createCoded("infDBCOLORrgbValue", color, new int[]{420}));
    // The index is shown as an AciColor through ofIndexAlt and tagged with group 62, as the RGB
    // entry is tagged with 420.
    list.accept(PropertyFactory.createCoded("infDBCOLORaci", AciColor.ofIndexAlt(colorIndex), new int[]{62}));
  }

  @Override
  public NamedEntity.ClashKind getClashKind()
  {
    // A name that is already present in the ACAD_COLOR dictionary counts as a forbidden clash,
    // never as a tolerated one.
    return isClashingWith(getEntryName()) ? NamedEntity.ClashKind.ForbiddenClash : NamedEntity.ClashKind.NoClash;
  }

  @Override
  public boolean isClashingWith(String name)
  {
    return isNameTaken(getDrawing(), "ACAD_COLOR", name);
  }

  @Override
  public void accept(DbVisitor v)
  {
    v.visit(this);
  }

  @Override
  protected DbColor createClone(DatabaseSession session, Drawing doc)
  {
    // Only a clone that is not yet active is added to the target's color table, so a clone already
    // in place is not added twice; if the drawing has no table, nothing is added.
    DbColor clone = visit(session);
    if (!clone.isActive())
    {
      NamedCollection<DbColor> colorTable = doc.getColorTable();
      if (colorTable != null)
      {
        colorTable.add(clone);
      }
    }
    return clone;
  }

  @Override
  protected void registerEntryName(Dictionary dictionary, String newName)
  {
    super.registerEntryName(dictionary, newName);
    // Renames after registration so that the entry name follows the new dictionary key.
    rename(newName);
  }

  @Override
  public Category getCategory()
  {
    return Category.Venial;
  }

  @Override
  public Iterables<EntityType> getDisplayFlags()
  {
    return getDependencies().with(EntityType.Name);
  }

  @Override
  protected DbColor createEmpty(Drawing doc)
  {
    return newColorFor(doc);
  }

  @Override
  public CopyTarget createFromDocument(Drawing doc)
  {
    return lookupColor(doc);
  }
}
