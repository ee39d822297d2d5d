/*
 * Models a text style table record: height, width factor, slant, last used height, text direction,
 * primary and big font names, plus a TrueType descriptor derived from the record itself. Values
 * arrive through the readShort, readString and readDouble group-code handlers and go back out
 * through writeDxf with the same codes. Setters fire change events only when a value actually
 * differs. The TrueType descriptor is rebuilt when the record is renamed to ACAD, receives an ACAD
 * app record or is validated; while it names a font file, it overrides fontName. Font resolution
 * asks the drawing for the primary font and, if a big font is named and found, combines the two.
 */
package de.torrino.ac.database;

import java.util.Collection;
import java.util.function.Consumer;

import unnamed.EedGroup;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

public class TextStyleRecord extends FlaggedObject<TextStyleRecord> implements GlyphSource
{
  private double height, widthFactor, lastHeight;
  private unnamed.Angle slant;
  private String fontName;
  private de.torrino.util.Iterables<TextProperties.TextDirection> direction;
  private String bigFontName;
  private TrueTypeFontInfo trueTypeFontDescriptor;
  /**
   * Flag states this record reports through getXrefStates; one fixed list shared by all instances.
   */
  public static final Collection<XRefState> styleFlags = java.util.Arrays.asList(
          XRefState.StyleShape, XRefState.StyleVertical,
          XRefState.XRefDependent, XRefState.XRefResolved,
          XRefState.Referenced
  );

  /**
   * The no-name constructor uses an empty name.
   */
  TextStyleRecord(de.torrino.cad.Drawing doc)
  {
    this("", doc);
  }

  TextStyleRecord(String name, de.torrino.cad.Drawing doc)
  {
    super(name, doc);
    // Defaults: the drawing's default SHX font, height 0, width factor 1, no slant, all
    // directions, and a last height of 2.5 in metric drawings or 0.2 otherwise.
    fontName = doc.getEffectiveSettings().getDefaultShxName();
    height = 0.0;
    widthFactor = 1.0;
    slant = unnamed.Angle.ZERO;
    lastHeight = (doc.getEffectiveSettings().getUnits() == de.torrino.cad.DrawingOptions.UnitSystem.Metric) ? 2.5 : 0.2;
    direction = TextProperties.TextDirection.allDirections;
  }

  @Override
  protected void copyFrom(CopyTarget source, DatabaseSession session)
  {
    // Copies every style field from the source, which must be a TextStyleRecord or the cast
    // throws. Direction, slant and descriptor are assigned by reference, so both records share
    // those objects.
    super.copyFrom(source, session);
    TextStyleRecord other = (TextStyleRecord) source;
    height = other.height;
    widthFactor = other.widthFactor;
    slant = other.slant;
    lastHeight = other.lastHeight;
    direction = other.direction;
    fontName = other.fontName;
    bigFontName = other.bigFontName;
    this.trueTypeFontDescriptor = other.trueTypeFontDescriptor;
  }

  public TextStyleRecord withContext(de.torrino.cad.Drawing doc)
  {
    // For its own drawing the record returns itself; for another drawing it returns what
    // findTextStyle finds there under the same name.
    return doc == getDocument() ? this : doc.findTextStyle(getName());
  }

  protected TextStyleRecord createInstance(de.torrino.cad.Drawing doc)
  {
    return new TextStyleRecord(doc);
  }

  @Override
  public boolean readShort(short code, short value, ParseContext context)
  {
    switch (code)
    {
      default:
        return super.readShort(code, value, context);
      // Group 71 holds the direction flags, which are decoded into a direction set; all other
      // codes go to the base class.
      case 71:
      {
        this.direction = TextProperties.TextDirection.fromFlags(value);
        return true;
      }
    }
  }

  @Override
  public boolean readString(short code, String value, ParseContext context)
  {
    switch (code)
    {
      default:
        return super.readString(code, value, context);
      case 3:
        fontName = value;
        return true;
      case 4:
      {
        // An empty big font name in group 4 is stored as null, the same rule setBigFontName
        // applies.
        bigFontName = value.isEmpty() ? null : value;
        return true;
      }
    }
  }

  @Override
  public boolean readDouble(short code, double value, ParseContext context)
  {
    switch (code)
    {
      default:
        return super.readDouble(code, value, context);
      // Groups 40, 41, 42 and 50 map to height, width factor, last height and slant; the slant is
      // converted with Angle.fromDxf.
      case 40:
      {
        height = value;
        return true;
      }
      case 41:
      {
        widthFactor = value;
        return true;
      }
      case 42:
      {
        lastHeight = value;
        return true;
      }
      case 50:
      {
        slant = unnamed.Angle.fromDxf(value);
        return true;
      }
    }
  }

  public double getHeight()
  {
    return height;
  }

  public double getHeightOrDefault(double standard)
  {
    // A nonzero argument is returned unchanged, and only 0.0 falls back to the stored height: 2.5
    // gives 2.5, while 0.0 gives the style height.
    return standard != 0.0 ? standard : height;
  }

  public double getWidthFactor()
  {
    return widthFactor;
  }

  public unnamed.Angle getSlant()
  {
    return slant;
  }

  public double getLastHeight()
  {
    return lastHeight;
  }

  public de.torrino.util.Iterables<TextProperties.TextDirection> getDirection()
  {
    return direction;
  }

  public String getFontName()
  {
    // A TrueType descriptor that has a font file takes precedence over the stored fontName, so
    // writeDxf writes that file name in group 3.
    return trueTypeFontDescriptor != null && trueTypeFontDescriptor.hasFontFile()
            ? trueTypeFontDescriptor.getFontFile()
            : fontName;
  }

  public String getBigFontName()
  {
    return bigFontName;
  }

  public void setHeight(double height)
  {
    // Each setter compares first and fires a change with the old and new values only when the
    // value differs; setting the same value again stays silent.
    if (height != this.height)
    {
      double heightCopy = this.height;
      this.height = height;
      fireChange("AC.STYLE.height", heightCopy, height);
    }
  }

  public void setWidthFactor(double widthFactor)
  {
    if (widthFactor != this.widthFactor)
    {
      double widthFactorCopy = this.widthFactor;
      this.widthFactor = widthFactor;
      fireChange("AC.STYLE.aspect", widthFactorCopy, widthFactor);
    }
  }

  public void setSlantAngle(double slantAngle)
  {
    setSlant(unnamed.Angle.of(slantAngle));
  }

  public void setSlant(unnamed.Angle slant)
  {
    // equals is called on the argument, so passing null throws instead of clearing the slant.
    if (slant.equals(this.slant))
    {
      return;
    }
    unnamed.Angle slantCopy = this.slant;
    this.slant = slant;
    fireChange("AC.STYLE.slant", slantCopy, slant);
  }

  public void setLastHeight(double lastHeight)
  {
    if (lastHeight != this.lastHeight)
    {
      double lastHeightCopy = this.lastHeight;
      this.lastHeight = lastHeight;
      fireChange("AC.STYLE.lastHeight", lastHeightCopy, lastHeight);
    }
  }

  public void setDirection(de.torrino.util.Iterables<TextProperties.TextDirection> d)
  {
    if (!d.equals(direction))
    {
      de.torrino.util.Iterables<TextProperties.TextDirection> directionCopy = direction;
      direction = d;
      fireChange("AC.STYLE.direction", directionCopy, d);
    }
  }

  public void setFontName(String fontName)
  {
    // A null argument throws here, because equals is called on it.
    if (!fontName.equals(this.fontName))
    {
      String fontNameCopy = this.fontName;
      this.fontName = fontName;
      fireChange("AC.STYLE.fontName", fontNameCopy, fontName);
    }
  }

  public void setBigFontName(String bigFontName)
  {
    // Empty and null are treated alike, so going from null to "" fires nothing; the null-aware
    // comparison handles both directions.
    if (bigFontName != null && bigFontName.isEmpty()) bigFontName = null;
    if (bigFontName == null ? this.bigFontName != null : !bigFontName.equals(this.bigFontName))
    {
      String bigFontNameCopy = this.bigFontName;
      this.bigFontName = bigFontName;
      fireChange("AC.STYLE.bigFontName", bigFontNameCopy, bigFontName);
    }
  }

  public boolean isShape()
  {
    return flags.contains(XRefState.StyleShape);
  }

  public void setShape(boolean shape)
  {
    setFlag(XRefState.StyleShape, shape);
  }

  @Override
  public void rename(String newName)
  {
    super.rename(newName);
    // Renaming to ACAD, or setting or adding an ACAD app record, rebuilds the TrueType descriptor,
    // since TrueTypeFontInfo.of derives it from this record.
    if ("ACAD".equals(newName)) refreshFontDescriptor();
  }

  @Override
  public void setAppRecord(EedGroup rec)
  {
    super.setAppRecord(rec);
    if ("ACAD".equals(rec.getName())) refreshFontDescriptor();
  }

  @Override
  public void addAppRecord(EedGroup rec)
  {
    super.addAppRecord(rec);
    if ("ACAD".equals(rec.getName())) refreshFontDescriptor();
  }

  public void refreshFontDescriptor()
  {
    TrueTypeFontInfo previous = trueTypeFontDescriptor;
    trueTypeFontDescriptor = TrueTypeFontInfo.of(this);
    // The event fires only when someone listens on that property and the descriptor changed,
    // compared null-aware; without listeners the new descriptor is still stored.
    if (getChangeSupport().hasListeners("AC.STYLE.trueTypeFontDescriptor") && (previous == null
            ? trueTypeFontDescriptor != null
            : !previous.equals(trueTypeFontDescriptor))) fireChange("AC.STYLE.trueTypeFontDescriptor", previous, trueTypeFontDescriptor);
  }

  @Override
  public boolean validate(ParseContext context)
  {
    // The descriptor is refreshed before base validation, so a record read from a file has it set
    // by the time validation runs.
    refreshFontDescriptor();
    return super.validate(context);
  }

  public final String getFont()
  {
    // Makes the same choice as getFontName, then normalises the result with FontNames.normalize.
    String fname = trueTypeFontDescriptor != null && trueTypeFontDescriptor.hasFontFile()
            ? trueTypeFontDescriptor.getFontFile()
            : fontName;
    return de.torrino.ac.fonts.FontNames.normalize(fname);
  }

  @Override
  public String getTypeName()
  {
    return "STYLE";
  }

  @Override
  public String getClassName()
  {
    return "AcDbTextStyleTableRecord";
  }

  @Override
  public void writeDxf(TrackingWriter w)
  {
    // Output order is the base fields, then groups 40, 41, 50, 71, 42, 3 and 4, then the trailer;
    // the read handlers accept these codes in any order.
    writeFields(w);
    w.writeDouble(40, getHeight());
    w.writeDouble(41, getWidthFactor());
    w.write(50, getSlant());
    w.writeFlagSet(71, getDirection());
    w.writeDouble(42, getLastHeight());
    w.writeString(3, getFontName());
    w.writeString(4, getBigFontName());
    writeTrailer(w);
  }

  public boolean isVertical()
  {
    return flags.contains(XRefState.StyleVertical);
  }

  public void setVertical(boolean vertical)
  {
    setFlag(XRefState.StyleVertical, vertical);
  }

  @Override
  public Iterable<XRefState> getXrefStates()
  {
    return styleFlags;
  }

  @Override
  public void collectProperties(Consumer consumer)
  {
    super.collectProperties(consumer);
    // Exposes the raw fields with their group codes; this is the stored fontName, not the TrueType
    // file that getFontName may return.
    consumer.accept(PropertyFactory.create("infSTYLEfontName", fontName, new int[]{3}));
    consumer.accept(PropertyFactory.create("infSTYLEbigFontName", bigFontName, new int[]{4}));
    consumer.accept(PropertyFactory.create("infSTYLEheight", height, new int[]{40}));
    consumer.accept(PropertyFactory.create("infSTYLEaspect", widthFactor, new int[]{41}));
    consumer.accept(PropertyFactory.create("infSTYLEslant", slant, new int[]{50}));
    consumer.accept(PropertyFactory.create("infSTYLEdirection", direction, new int[]{71}));
  }

  @Override
  public void accept(TableRecordVisitor vis)
  {
    vis.visit(this);
  }

  @Override
  public boolean visit(TableRecordVisitor vis)
  {
    return vis.accepts(this);
  }

  @Override
  public NamedEntity.ClashKind getClashKind()
  {
    // Names already used in the drawing's text style table are reported as a forbidden clash.
    return isClashingWith(getName()) ? NamedEntity.ClashKind.ForbiddenClash : NamedEntity.ClashKind.NoClash;
  }

  @Override
  public boolean isClashingWith(String name)
  {
    return getDocument().getTables().getTextStyles().containsName(name);
  }

  public boolean isStandard()
  {
    // Matches Standard in any letter case.
    return "Standard".equalsIgnoreCase(getName());
  }


  public de.torrino.ac.fonts.CadFont getFontObject()
  {
    return resolveFont(null);
  }

  public de.torrino.ac.fonts.CadFont resolveFont(de.torrino.ac.fonts.FontListener prefs)
  {
    // Without a primary font the result is null even when a big font is named. A big font is added
    // only when it is named and found, giving a CombinedFont of primary and secondary.
    de.torrino.ac.fonts.CadFont primary = resolvePrimaryFont(prefs);
    if (primary == null) return null;
    if (bigFontName != null)
    {
      de.torrino.ac.fonts.CadFont secondary = getDocument().getFont(bigFontName, prefs);
      if (secondary != null)
      {
        primary = new de.torrino.ac.fonts.CombinedFont(primary, secondary);
      }
    }
    return primary;
  }

  public de.torrino.ac.fonts.CadFont getPrimaryFont()
  {
    return resolvePrimaryFont(null);
  }

  public de.torrino.ac.fonts.CadFont resolvePrimaryFont(de.torrino.ac.fonts.FontListener prefs)
  {
    String fontName = getFontName();
    // Goes through getFontName, so a TrueType file overrides fontName; a null name gives null
    // without asking the drawing.
    return fontName == null ? null : getDocument().findFont(fontName, prefs);
  }

  @Override
  public Category getCategory()
  {
    return Category.Substantial;
  }

  @Override
  public de.torrino.util.Iterables<EntityType> getFontAttributes()
  {
    // Adds Name and Path to the base dependencies.
    return getDependencies().with(EntityType.Name).with(EntityType.Path);
  }

  @Override
  public char getGlyph(int codeIndex)
  {
    de.torrino.ac.fonts.CadFont font = getPrimaryFont();
    return font != null ? font.charAt(codeIndex) : '\uFFFF';
  }

  // base type's factory, delegating to the typed one
  @Override
  protected TextStyleRecord createEmpty(de.torrino.cad.Drawing doc)
  {
    return createInstance(doc);
  }

  // base type's lookup in another drawing, delegating to the typed one
  @Override
  public TextStyleRecord createEntity(de.torrino.cad.Drawing doc)
  {
    return withContext(doc);
  }
}
