package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;

import unnamed.Counter;
import unnamed.ElementAccess;
import unnamed.Lists;
import unnamed.ParseContext;
import unnamed.PlainCounter;
import unnamed.ListLike;
import unnamed.PreparationListener;
import unnamed.ReaderNode;
import unnamed.TrackingWriter;

/**
 * Base class of the model documentation view styles.
 */
public abstract class ModelDocViewStyle<T extends ModelDocViewStyle<T>> extends NamedDbObject<T> {
  private short mode;
  private boolean enabled;
  /**
   * Field initializers run after the superclass constructor has stored the name, so the
   * description starts out equal to the name.
   */
  private String description = getEntryName();
  private int sortIndex;

  protected ModelDocViewStyle(Drawing drawing, String name) {
    super(name, drawing);
  }

  @Override
  protected void copyFrom(CopyTarget<?> src, DatabaseSession session) {
    super.copyFrom(src, session);

    ModelDocViewStyle from = (ModelDocViewStyle) src;
    mode = from.mode;
    enabled = from.enabled;
    description = from.description;
    sortIndex = from.sortIndex;
    // name is handled by superclass
  }

  //<editor-fold desc="adder">

  /**
   * Sets the style mode.
   *
   * @param mode the mode
   */
  public void setMode(short mode) {
    this.mode = mode;
  }

  /**
   * Sets this style to enabled.
   *
   * @param enabled the "enabled" flag
   */
  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  /**
   * Set a description.
   * Ignored for older versions.
   *
   * @param description the description
   */
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * Set a sort index.
   * Ignored for older versions.
   *
   * @param sortIndex the index used for sorting
   */
  public void setSortIndex(int sortIndex) {
    this.sortIndex = sortIndex;
  }

  //</editor-fold>

  //<editor-fold desc="reading and writing">

  @Override
  public boolean readString(short code, String value, ParseContext context) {
    // Subclass markers, and all tags outside the AcDbModelDocViewStyle section, are handled by the
    // superclass.
    if (code == 100 || !context.matchesSubclass("AcDbModelDocViewStyle")) return super.readString(code, value, context);
    switch (code) {
      case 3: // name
        // rename fires a change event only if the name actually differs.
        rename(value);
        return true;
      case 300: // description
        description = value;
        return true;
      default: return false;
    }
  }

  @Override
  public boolean readShort(short code, short value, ParseContext context) {
    if (context.matchesSubclass("AcDbModelDocViewStyle")) {
      switch (code) {
        case 70:
          mode = value;
          return true;
        case 290:
          // Group 290 is a boolean that arrives as a short; any nonzero value means enabled.
          enabled = (value != 0);
          return true;
        default:
          return false;
      }
    }
    return super.readShort(code, value, context);
  }

  @Override
  public boolean readInt(short code, int value, ParseContext context) {
    if (context.matchesSubclass("AcDbModelDocViewStyle")) {
      switch (code) {
        case 90:
          sortIndex = value;
          return true;
        default:
          return false;
      }
    }

    return super.readInt(code, value, context);
  }

  @Override
  public void writeTo(TrackingWriter writer) {
    writeWithSubclassMarker(writer, false);

    writeOptionalString(writer, "AcDbModelDocViewStyle");

    // TODO check syntax
    writer.writeShort(70, mode);
    // TODO placeholders in name?
    writer.writeString(3, getEntryName());
    writer.writeBoolean(290, enabled);

    // Description and sort index only exist from this version on. Older files leave them out, and
    // the setters then have no effect on output.
    if (writer.getVersion().isAtLeast(DocumentVersion.V2018_2023)) {
      writer.writeString(300, description);
      writer.writeInt(90, sortIndex);
    }
  }

  //</editor-fold>

  /**
   * Obtains the <code>Counter</code> object registered in the context for the given codes.
   * If no such object can be found, a new counter is created and registered.
   *
   * @param context      the parser context
   * @param subclassCode the aimed-for code
   * @param recordCode   the group code
   * @return the counter
   */
  protected Counter getOrCreateCounter(ParseContext context, int subclassCode, int recordCode) {
    // The key combines the runtime class and instance identity with both codes, so each style
    // instance and each code pair gets its own counter for the duration of the parse.
    String fullCode = String.format("%s@%x:tab=%d:grp=%d", getClass(), System.identityHashCode(this), subclassCode, recordCode);
    Counter counter = context.getHelper(fullCode, Counter.class);
    if (counter == null) {
      counter = new PlainCounter();
      context.setHelper(fullCode, counter);
    }
    return counter;
  }

  /**
   * Horizontal alignment of the label of a view.
   */
  public enum Alignment {
    /*
     * Values here match the code in group 90.
     */

    Left,
    Center,
    Right;

    /**
     * Lookup is by position, so the constant order must match the codes: Left 0, Center 1, Right
     * 2. writeTo also writes ordinal().
     */
    public static final ListLike<Alignment> lookup = ListLike.of(values());

    public static Alignment fromCode(int code, Alignment old) {
      // Unknown codes keep the previous alignment.
      return ElementAccess.getOrDefault(lookup, code, old);
    }
  }

  /**
   * Stores details for configuring a label for a view.
   */
  public class ViewLabelSettings implements ReaderNode {
    private TextStyleRecord textStyle;
    private AciColor color;
    private double height;
    private SectionViewStyle.ViewSide placement;
    private double offset;
    private Alignment alignment;
    private String format;

    protected ViewLabelSettings(Drawing drawing) {
      textStyle = drawing.getStandardTextStyle();
      color = AciColor.BY_LAYER;
      height = 5.0;
      placement = SectionViewStyle.ViewSide.AboveView;
      offset = 15.0;
      alignment = Alignment.Center;
      format = "%<\\AcVar ViewSectionStartId>%-%<\\AcVar ViewSectionEndId>% (%<\\AcVar ViewScale \\f \"%sn\">%)"; // not i18n
    }

    protected void copyFrom(ViewLabelSettings from, DatabaseSession session) {
      session.copyReference(from.textStyle.getObject(), DatabaseSession.CreateMode.SharedCreate, (copy, resolved) -> {
        // If the text style cannot be resolved in the target, the current style is kept.
        textStyle = Lists.firstNonNull(resolved.getObject(TextStyleRecord.class), textStyle);
      });
      color = from.color;
      height = from.height;
      placement = from.placement;
      offset = from.offset;
      alignment = from.alignment;
      format = from.format;
    }

    public void setTextStyle(TextStyleRecord textStyle) {
      // The style must belong to this drawing.
      checkSameDrawing(textStyle);
      this.textStyle = textStyle;
    }

    public void setColor(AciColor color) {
      this.color = color;
    }

    public void setHeight(double height) {
      this.height = height;
    }

    public SectionViewStyle.ViewSide getPlacement() {
      return placement;
    }

    public void setPlacement(SectionViewStyle.ViewSide placement) {
      this.placement = placement;
    }

    public void setOffset(double offset) {
      this.offset = offset;
    }

    public void setFormat(String format) {
      this.format = format;
    }

    public Alignment getAlignment() {
      return alignment;
    }

    public void setAlignment(Alignment alignment) {
      this.alignment = alignment;
    }

    //<editor-fold desc="reading and writing">

    // repeated group codes are told apart by counting their occurrences
    @Override
    public boolean readDouble(short code, double value, ParseContext context) {
      switch (code) {
        case 40:
          // The first 40 is the height and the second is the offset; any later ones are rejected.
          // This matches the order used in writeTo.
          Counter counter = getOrCreateCounter(context, 3, code);
          switch (counter.increment()) {
            case 1:
              height = value;
              return true;
            case 2:
              offset = value;
              return true;
            default:
              return false;
          }
      }
      return false;
    }

    @Override
    public boolean readShort(short code, short value, ParseContext context) {
      if (code == 62) {
        color = AciColor.ofIndexAlt(value);
        return true;
      }
      return false;
    }

    @Override
    public boolean readInt(short code, int value, ParseContext context) {
      switch (code) {
        case 90:
          Counter counter = getOrCreateCounter(context, 3, code);
          // The first 90 is the placement and the second is the alignment, in the same order as
          // writeTo.
          switch (counter.increment()) {
            case 1:
              placement = SectionViewStyle.ViewSide.fromValue(value, placement);
              return true;
            case 2:
              alignment = Alignment.fromCode(value, alignment);
              return true;
            default:
              return false;
          }
        case 420:
          // A true color keeps the existing ACI index.
          color = AciColor.of(color.getShortIndex(), value, 0, null);
          return true;
      }
      return false;
    }

    @Override
    public boolean readLong(short code, long value, ParseContext context) {
      return false;
    }

    @Override
    public boolean readString(short code, String value, ParseContext context) {
      switch (code) {
        case 300:
          format = value;
          return true;
        case 340:
          Handle handle = context.resolveHandle(Handle.parseHandle(value));
          // An unresolved handle leaves the current text style unchanged.
          if (handle != null) {
            textStyle = Lists.firstNonNull(handle.getObject(TextStyleRecord.class), textStyle);
          }
          return true;
        case 430:
          color = AciColor.of(color.getShortIndex(), color.getValue(), 0, value);
          return true;
      }
      return false;
    }

    @Override
    public boolean readBytes(short code, byte[] value, ParseContext context) {
      return false;
    }

    @Override
    public boolean readObject(ParseContext context) {
      // Returning true accepts any nested object without reading it.
      return true;
    }

    @Override
    public void collectChildren(PreparationListener writer) {
      // no action
    }

    @Override
    public void writeTo(TrackingWriter writer) {
      // Both the 40 pair and the 90 pair must stay in this order, because reading tells repeated
      // codes apart by how often each has occurred.
      writer.writeHandle(340, textStyle);
      writer.writeColor(62, 420, 430, color);
      writer.writeDouble(40, height);
      writer.writeInt(90, placement.ordinal());
      writer.writeDouble(40, offset);
      writer.writeInt(90, alignment.ordinal()); // TODO check order
      writer.writeString(300, format);
    }

    //</editor-fold>

    void collectReferences(DbObject.CopyVisitor visitor) {
      visitor.addObject(textStyle);
    }
  }
}
