/*
 * Models a section view style object of a drawing database and moves it to and from DXF group
 * codes. Its settings live in four nested blocks (arrows, cutting plane line, annotation,
 * hatching), plus a format version and a set of style flags. On reading, a group 71 value picks
 * which block receives the following groups by storing it in the parse context under
 * "AcSectionViewStyle#TAB". Inside a block, repeated codes such as 40 or 62 are told apart by
 * counters taken from the context, so the n-th occurrence fills the n-th field. writeTo emits
 * fields in that same order, so reader and writer must change together, and copyFrom copies each
 * block, remapping referenced records through a DatabaseSession.
 */
package de.torrino.ac.database;

import de.torrino.util.BitFlag;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.DrawingOptions;
import de.torrino.util.BitFlags;
import de.torrino.util.BitMask;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import unnamed.Angle;
import unnamed.CharList;
import unnamed.Counter;
import unnamed.ElementAccess;
import unnamed.Lists;
import unnamed.PersistentList;
import unnamed.ParseContext;
import unnamed.ListLike;
import unnamed.PreparationListener;
import unnamed.ReaderNode;
import unnamed.TrackingWriter;

/**
 * Represents a section view style.
 */
public class SectionViewStyle extends ModelDocViewStyle<SectionViewStyle> {

  /**
   * Default identifier letters of the arrows.
   */
  public final static CharList excludedLetters = CharList.of('I', 'O', 'Q', 'S', 'X', 'Z');

  /**
   * Style flags.
   */
  public static enum StyleFlag implements BitFlag {

    /**
     * Each constant's argument is the bit index handed to BitFlags.forBit, so
     * UseContinuousLabeling owns bit 0 and ShowHatching bit 6; isSetIn, setIn and clearIn just
     * delegate to that wrapped flag.
     */
    UseContinuousLabeling(0),
    ShowDirectionArrows(1),
    ShowViewLabel(2),
    ShowCuttingPlaneLines(3),
    ShowIdentifierAtAllBends(4),
    ShowEndAndBendLines(5),
    ShowHatching(6);

    /**
     * allFlags covers all seven constants; defaultFlags holds the two owning bits 0 and 1 and is
     * the initial value of the style's flags field.
     */
    public final static Iterables<StyleFlag> allFlags = Iterables.Enums.allOf(StyleFlag.class);
    public final static Iterables<StyleFlag> defaultFlags = Iterables.of(new StyleFlag[] {UseContinuousLabeling, ShowDirectionArrows});

    private final BitFlag flag;

    private StyleFlag(int bit) {
      flag = BitFlags.forBit(bit);
    }

    @Override
    public boolean isSetIn(BitMask mask) {
      return flag.isSetIn(mask);
    }

    @Override
    public BitMask setIn(BitMask mask) {
      return flag.setIn(mask);
    }

    @Override
    public BitMask clearIn(BitMask mask) {
      return flag.clearIn(mask);
    }

    /**
     * Builds the flag set from a raw group 90 value; for example 5 has bits 0 and 2 set, the bits
     * given to UseContinuousLabeling and ShowViewLabel.
     */
    public static Iterables<StyleFlag> fromBits(int bits) {
      return Iterables.fromBitMask(bits, StyleFlag.class);
    }
  }
  /**
   * The arrows.
   */
  private final Arrows arrows;

  /**
   * The cutting plane line.
   */
  private final CuttingPlaneLine cuttingPlaneLine;

  /**
   * The annotation.
   */
  private final Annotation annotation;

  /**
   * The hatching.
   */
  private final Hatching hatching;

  /**
   * The format version. Always zero.
   */
  private short formatVersion;

  /**
   * Style flags.
   */
  private Iterables<StyleFlag> flags = StyleFlag.defaultFlags;

  /**
   * Constructor.
   *
   * @param drawing the parent
   */
  public SectionViewStyle(Drawing drawing) {
    // Delegates with an empty name; createEmpty and so createClone use this form.
    this(drawing, "");
  }

  /**
   * Constructor.
   *
   * @param drawing the parent
   * @param name    the name
   */
  public SectionViewStyle(Drawing drawing, String name) {
    // The four blocks are created once here and the fields are final, so the getters never return
    // null; Arrows and CuttingPlaneLine read the drawing's unit system to choose metric or
    // imperial defaults.
    super(drawing, name);
    arrows = new Arrows(drawing);
    cuttingPlaneLine = new CuttingPlaneLine(drawing);
    annotation = new Annotation(drawing);
    hatching = new Hatching();
  }

  @Override
  protected void copyFrom(CopyTarget source, DatabaseSession session) {
    super.copyFrom(source, session);

    // The cast throws ClassCastException when source is not a SectionViewStyle.
    SectionViewStyle other = (SectionViewStyle)source;

    formatVersion = other.formatVersion;
    flags = other.flags;
    // Blocks holding record references take the session so text styles, layers and linetypes are
    // resolved in the target drawing; hatching holds no references and is copied directly.
    arrows.copyFrom(other.arrows, session);
    cuttingPlaneLine.copyFrom(other.cuttingPlaneLine, session);
    annotation.copyFrom(other.annotation, session);
    hatching.copyFrom(other.hatching);
  }

  /**
   * Determine whether I need a class entry in Drawings of that specific version.
   *
   * @param version the version in question
   * @return true in any case
   */
  @Override
  protected boolean needsClassEntry(DocumentVersion version) {
    // Returns true for every version, so this style asks for a class entry whatever the document
    // version.
    return true;
  }

  @Override
  public Iterables<ObjectCapability> getCapabilities() {
    return ObjectCapability.ERASE_PROXY;
  }

  @Override
  public Category getCategory() {
    return Category.Venial;
  }

  @Override
  public Iterables<EntityType> getDisplayFlags() {
    return EntityType.all;
  }

  /**
   * Locate the view style with the same name in a different drawing.
   *
   * @param drawing the drawing to locate in
   * @return the view style or <code>null</code> if the view style does not exist in the given drawing
   */
  public SectionViewStyle lookupIn(Drawing drawing) {
    // A drawing without an objects section yields null; otherwise the result is whatever getByName
    // finds for this style's name, which may also be null.
    ObjectsSection objects = drawing.getObjects();
    return objects != null ? objects.getSectionViewStyles().getByName(getName()) : null;
  }

  /**
   * Gives a style in the given drawing with an empty name and default blocks.
   */
  protected SectionViewStyle createEmpty(Drawing drawing) {
    return new SectionViewStyle(drawing);
  }

  @Override
  public void accept(DbVisitor visitor) {
    visitor.visit(this);
  }

  @Override
  public String getDxfName() {
    return "ACDBSECTIONVIEWSTYLE";
  }

  @Override
  public String getClassName() {
    return "AcDbSectionViewStyle";
  }

  /**
   * Check the given name against the ACAD_SECTIONVIEWSTYLE dictionary.
   *
   * @param name the name to check
   * @return whether the name matches
   */
  @Override
  public boolean isClashingWith(String name) {
    // Passes this style's drawing, the dictionary name and the candidate name to isNameTaken.
    return isNameTaken(getDrawing(), "ACAD_SECTIONVIEWSTYLE", name);
  }

  /**
   * Set the format version.
   *
   * @param v the value to set
   */
  public void setFormatVersion(short v) {
    formatVersion = v;
  }

  /**
   * Set the given flags.
   *
   * @param f the flags to set
   */
  public void setFlags(Iterables<StyleFlag> f) {
    flags = f;
  }

  /**
   * Retrieve the arrows.
   *
   * @return an arrows block; never <code>null</code>
   */
  public Arrows getArrows() {
    return arrows;
  }

  /**
   * Retrieve the cutting plane line.
   *
   * @return a cutting plane line block; never <code>null</code>
   */
  public CuttingPlaneLine getCuttingPlaneLine() {
    return cuttingPlaneLine;
  }

  /**
   * Retrieve the annotation.
   *
   * @return an annotation block; never <code>null</code>
   */
  public Annotation getAnnotationSettings() {
    return annotation;
  }

  /**
   * Retrieve the hatching.
   *
   * @return a hatching block; never <code>null</code>
   */
  public Hatching getHatching() {
    return hatching;
  }

  @Override
  public boolean readShort(short code, short value, ParseContext context) {
    // Groups outside the AcDbSectionViewStyle subclass belong to the parent classes and go to
    // super unchanged.
    if (context.isInSubclass("AcDbSectionViewStyle")) {
      // Code 70 is the format version; a nonzero value is logged as unexpected but still stored
      // and accepted.
      if (code == 70) {
        formatVersion = value;
        if (value != 0) {
          Debug.warn("Unexpected format version %0 for %1", value, this);
        }
        return true;
      }
      else if (code == 71) {
        // Values 1 to 4 store the matching block in the context so later groups of every type are
        // forwarded to it; 0 sets no block and just accepts the group, and any other value is
        // logged and rejected.
        switch (value) {
          case 0:
            // general section, no tab
            return true;
          case 1:
            context.setAttribute("AcSectionViewStyle#TAB", arrows);
            return true;
          case 2:
            context.setAttribute("AcSectionViewStyle#TAB", cuttingPlaneLine);
            return true;
          case 3:
            context.setAttribute("AcSectionViewStyle#TAB", annotation);
            return true;
          case 4:
            context.setAttribute("AcSectionViewStyle#TAB", hatching);
            return true;
          default:
            Debug.error("Unexpected section %0 in %1!", value, this);
            return false;
        }
      }
      else {
        // Every other short code needs an active tab; without one the group is logged and rejected
        // rather than assigned to a field.
        ReaderNode p = context.get("AcSectionViewStyle#TAB", ReaderNode.class);
        if (p == null) {
          Debug.warn("Expected a tab, but didn't get one for group %0:%1 reading %2", code, value, this);
          return false;
        }

        // The block's answer is returned as is, so a code the block does not recognise ends up
        // rejected.
        return p.readShort(code, value, context);
      }
    }
    else {
      return super.readShort(code, value, context);
    }
  }

  @Override
  public boolean readInt(short code, int value, ParseContext context) {
    if (context.isInSubclass("AcDbSectionViewStyle")) {
      ReaderNode p = context.get("AcSectionViewStyle#TAB", ReaderNode.class);
      if (p == null) {
        // Until a tab is selected the only int group accepted is 90, read as the style flag bit
        // mask; once a tab is active every int group, 90 included, goes to that block, so the
        // flags must precede the first nonzero 71, as writeTo emits them.
        if (code == 90) {
          flags = StyleFlag.fromBits(value);
          return true;
        }
        else {
          Debug.warn("Unexpected group %0:%1 for %2", code, value, this);
          return false;
        }
      }

      return p.readInt(code, value, context);
    }
    else {
      return super.readInt(code, value, context);
    }
  }

  @Override
  public boolean readString(short code, String value, ParseContext context) {
    if (context.isInSubclass("AcDbSectionViewStyle")) {
      // This subclass has no top-level string or double fields, so such groups are accepted only
      // while a tab is active.
      ReaderNode p = context.get("AcSectionViewStyle#TAB", ReaderNode.class);
      if (p == null) {
        // no tab active
        Debug.warn("Unexpected group %0:%1 for %2", code, value, this);
        return false;
      }

      return p.readString(code, value, context);
    }
    else {
      return super.readString(code, value, context);
    }
  }

  @Override
  public boolean readDouble(short code, double value, ParseContext context) {
    if (context.isInSubclass("AcDbSectionViewStyle")) {
      ReaderNode p = context.get("AcSectionViewStyle#TAB", ReaderNode.class);
      if (p == null) {
        // no tab active
        Debug.warn("Unexpected group %0:%1 for %2", code, value, this);
        return false;
      }

      return p.readDouble(code, value, context);
    }
    else {
      return super.readDouble(code, value, context);
    }
  }

  @Override
  public void writeTo(TrackingWriter writer) {
    // The parent writes its groups first, then the subclass name goes out through
    // writeOptionalString.
    super.writeTo(writer);

    writeOptionalString(writer, "AcDbSectionViewStyle");
    // The sequence mirrors the reader: version, then 71=0 with the flags while no block is
    // selected, then each block after its 71 selector 1 to 4; reordering blocks or fields inside
    // them would shift the counter-based reading.
    writer.write(70, formatVersion);
    writer.write(71, 0);
    writer.write(90, flags);
    writer.write(71, 1);
    arrows.writeTo(writer);
    writer.write(71, 2);
    cuttingPlaneLine.writeTo(writer);
    writer.write(71, 3);
    annotation.writeTo(writer);
    writer.write(71, 4);
    hatching.writeTo(writer);
  }

  protected CopyTarget createClone(Drawing drawing) {
    // Clones start as an empty-named default style in the target drawing.
    return createEmpty(drawing);
  }

  @Override
  public SectionViewStyle createEntity(Drawing drawing) {
    // Creates nothing: returns the existing style with the same name in that drawing, or null when
    // lookupIn finds none.
    return lookupIn(drawing);
  }

  /**
   * Position of the arrow.
   */
  public static enum ArrowPosition {
    EndOfCuttingPlane,
    AboveDirectionArrowLine,
    AboveDirectionArrowSymbol,
    StartDirectionArrow,
    EndDirectionArrow;

    public final static ListLike<ArrowPosition> all = ListLike.of(values());

    /**
     * Maps a stored index back to a constant through the all list, which is in ordinal order to
     * match the ordinal() written by writeTo; dflt is returned when getOrDefault finds no element,
     * and callers pass the current field so an unknown value keeps the old setting.
     */
    public static ArrowPosition fromValue(int rawValue, ArrowPosition dflt) {
      return ElementAccess.getOrDefault(all, rawValue, dflt);
    }
  }

  /**
   * Arrow direction.
   */
  public static enum ArrowDirection {
    TowardsCuttingPlane,
    AwayFromCuttingPlane;

    public final static ListLike<ArrowDirection> all = ListLike.of(values());

    /**
     * Same lookup as ArrowPosition; for example 1 gives AwayFromCuttingPlane.
     */
    public static ArrowDirection fromValue(int rawValue, ArrowDirection dflt) {
      return ElementAccess.getOrDefault(all, rawValue, dflt);
    }
  }

  /**
   * View side.
   */
  public static enum ViewSide {
    AboveView,
    BelowView;

    public final static ListLike<ViewSide> all = ListLike.of(values());

    /**
     * Same index lookup; 0 gives AboveView and 1 BelowView.
     */
    public static ViewSide fromValue(int rawValue, ViewSide dflt) {
      return ElementAccess.getOrDefault(all, rawValue, dflt);
    }
  }

  /**
   * The arrows block.
   */
  public class Arrows implements ReaderNode {

    /**
     * The text style.
     * DXF code: 340
     */
    private TextStyleRecord textStyle;
    /**
     * The arrow color.
     * DXF code: 62
     */
    private AciColor arrowColor;
    /**
     * The arrow size.
     * DXF code: 40
     */
    private double arrowSize;
    /**
     * The identifier letters.
     * DXF code: 300
     */
    private CharList identifierLetters;
    /**
     * The layer.
     * DXF code: 340
     */
    private DbRecord layer;
    /**
     * The end layer.
     * DXF code: 340
     */
    private DbRecord endLayer;
    /**
     * The end arrow color.
     * DXF code: 62
     */
    private AciColor endArrowColor;
    /**
     * The end arrow size.
     * DXF code: 40
     */
    private double endArrowSize;
    /**
     * The bend spacing.
     * DXF code: 40
     */
    private double bendSpacing;
    /**
     * The arrow position.
     * DXF code: 90
     */
    private ArrowPosition position;
    /**
     * The offset.
     * DXF code: 40
     */
    private double offset;
    /**
     * The arrow direction.
     * DXF: 90
     */
    private ArrowDirection direction;

    /**
     * Metric means any unit system other than Imperial. Metric defaults give arrow size 5.0, so
     * end arrow size 5.0 and bend spacing 10.0, and offset 2.5; imperial gives 0.24, 0.24, 0.48
     * and 0.18, and position and direction differ as well.
     */
    private Arrows(Drawing drawing) {
      boolean metric = drawing.getEffectiveSettings().getUnits() != DrawingOptions.UnitSystem.Imperial;

      textStyle = drawing.getStandardTextStyle();
      arrowColor = AciColor.BY_LAYER;
      arrowSize = metric ? 5.0 : 0.24;
      // identifierLetters starts as the static excludedLetters list.
      identifierLetters = excludedLetters;
      endArrowColor = AciColor.BY_LAYER;
      endArrowSize = arrowSize;
      bendSpacing = 2.0 * arrowSize;
      position = metric ? ArrowPosition.EndOfCuttingPlane : ArrowPosition.StartDirectionArrow;
      offset = metric ? 2.5 : 0.18;
      direction = metric ? ArrowDirection.TowardsCuttingPlane : ArrowDirection.AwayFromCuttingPlane;
    }

    private void copyFrom(Arrows other, DatabaseSession session) {
      // The text style is remapped through the session; when the target object is not a
      // TextStyleRecord, nonNullOr keeps the current text style. getHandle is called on the source
      // text style, so it must not be null.
      session.copyReference(other.textStyle.getHandle(), DatabaseSession.CreateMode.SharedCreate, (source, target) -> textStyle = Lists.nonNullOr(target.getObject(TextStyleRecord.class), textStyle));
      arrowColor = other.arrowColor;
      arrowSize = other.arrowSize;
      identifierLetters = other.identifierLetters;
      // A null source layer or end layer is skipped, leaving this block's current value in place
      // rather than clearing it.
      if (other.layer != null) {
        session.copyReference(other.layer.getHandle(), DatabaseSession.CreateMode.SharedCreate, (source, target) -> layer = target.getObject(DbRecord.class));
      }
      if (other.endLayer != null) {
        session.copyReference(other.endLayer.getHandle(), DatabaseSession.CreateMode.SharedCreate, (source, target) -> endLayer = target.getObject(DbRecord.class));
      }
      endArrowColor = other.endArrowColor;
      endArrowSize = other.endArrowSize;
      bendSpacing = other.bendSpacing;
      position = other.position;
      offset = other.offset;
      direction = other.direction;
    }

    public void setTextStyle(TextStyleRecord textStyle) {
      // The cast to CopyTarget<?> throws ClassCastException for an argument that is not one;
      // checkSameDrawing on the enclosing style runs before the field is set.
      SectionViewStyle.this.checkSameDrawing((CopyTarget<?>)textStyle);
      this.textStyle = textStyle;
    }

    public void setArrowColor(AciColor arrowColor) {
      this.arrowColor = arrowColor;
    }

    public void setArrowSize(double arrowSize) {
      this.arrowSize = arrowSize;
    }

    public void setIdentifierLetters(CharList identifierLetters) {
      // Stores the result of getLetters() on the argument, so a null argument throws
      // NullPointerException.
      this.identifierLetters = identifierLetters.getLetters();
    }

    public void setLayer(DbRecord layer) {
      SectionViewStyle.this.checkSameDrawing((CopyTarget<?>)layer);
      this.layer = layer;
    }

    public void setEndLayer(DbRecord endLayer) {
      SectionViewStyle.this.checkSameDrawing((CopyTarget<?>)endLayer);
      this.endLayer = endLayer;
    }

    public void setEndArrowColor(AciColor endArrowColor) {
      this.endArrowColor = endArrowColor;
    }

    public void setEndArrowSize(double endArrowSize) {
      this.endArrowSize = endArrowSize;
    }

    public void setBendSpacing(double bendSpacing) {
      this.bendSpacing = bendSpacing;
    }

    public ArrowPosition getPosition() {
      return position;
    }

    public void setPosition(ArrowPosition position) {
      this.position = position;
    }

    public void setOffset(double offset) {
      this.offset = offset;
    }

    public ArrowDirection getDirection() {
      return direction;
    }

    public void setDirection(ArrowDirection direction) {
      this.direction = direction;
    }

    @Override
    public boolean readDouble(short code, double value, ParseContext context) {
      // The 1 passed to getOrCreateCounter matches this block's 71 selector. The 40 groups follow
      // writeTo's order: first arrow size, then end arrow size, bend spacing and offset; a fifth
      // 40 falls through and is rejected.
      if (code == 40) {
        switch (SectionViewStyle.this.getOrCreateCounter(context, 1, code).increment()) {
          case 1:
            arrowSize = value;
            return true;
          case 2:
            endArrowSize = value;
            return true;
          case 3:
            bendSpacing = value;
            return true;
          case 4:
            offset = value;
            return true;
        }
      }

      return false;
    }

    @Override
    public boolean readShort(short code, short value, ParseContext context) {
      // The first 62 is the arrow color and the second the end arrow color, in the order
      // writeColor writes them.
      if (code == 62) {
        switch (SectionViewStyle.this.getOrCreateCounter(context, 1, code).increment()) {
          case 1:
            arrowColor = AciColor.ofIndex(value);
            return true;
          case 2:
            endArrowColor = AciColor.ofIndex(value);
            return true;
        }
      }

      return false;
    }

    @Override
    public boolean readInt(short code, int value, ParseContext context) {
      switch (code) {
        case 90:
          // The first 90 is the position and the second the direction, each looked up by ordinal
          // with the current value as fallback.
          switch (SectionViewStyle.this.getOrCreateCounter(context, 1, code).increment()) {
            case 1:
              position = ArrowPosition.fromValue(value, position);
              return true;
            case 2:
              direction = ArrowDirection.fromValue(value, direction);
              return true;
          }
          break;
        case 420:
          // A 420 true color does not advance a counter; it reads the current count of 62 groups,
          // so it updates the color whose index came last: after one 62 it changes arrowColor,
          // after two endArrowColor.
          switch (SectionViewStyle.this.getOrCreateCounter(context, 1, 62).get()) {
            case 1:
              arrowColor = AciColor.of(arrowColor.getShortIndex(), value, 0, null);
              return true;
            case 2:
              endArrowColor = AciColor.of(endArrowColor.getShortIndex(), value, 0, null);
              return true;
          }
          break;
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
        // Splitting on commas with any following whitespace and joining turns "A, B, C" into "ABC"
        // before the list is built, reversing the ", " join in writeTo.
        case 300:
          // should be a comma separated list of characters
          identifierLetters = CharList.of(Lists.join("", value.split(",\\s*")));
          return true;
        case 340:
          // The counter advances before the handle is resolved, so an unresolvable handle still
          // uses up its slot and the next 340 goes to the following field.
          Counter counter = SectionViewStyle.this.getOrCreateCounter(context, 1, code);
          counter.increment();
          Handle handle = context.resolveHandle(Handle.parseHandle(value));
          if (handle != null) {
            switch (counter.get()) {
              case 1:
                // A handle whose object is not a TextStyleRecord keeps the current text style,
                // while layer and end layer take whatever getObject returns.
                textStyle = Lists.nonNullOr(handle.getObject(TextStyleRecord.class), textStyle);
                return true;
              case 2:
                layer = handle.getObject(DbRecord.class);
                return true;
              case 3:
                endLayer = handle.getObject(DbRecord.class);
                return true;
            }
            return false;
          }
          // When the handle does not resolve, the group is still accepted for the first three 340s
          // and rejected after that.
          return counter.get() <= 3;
        case 430:
          // Color names in 430 attach to the last-read 62 color in the same way as 420.
          switch (SectionViewStyle.this.getOrCreateCounter(context, 1, 62).get()) {
            case 1:
              arrowColor = AciColor.of(arrowColor.getShortIndex(), arrowColor.getTrueColor(), 0, value);
              return true;
            case 2:
              endArrowColor = AciColor.of(endArrowColor.getShortIndex(), endArrowColor.getTrueColor(), 0, value);
              return true;
          }
          break;
      }

      return false;
    }

    @Override
    public boolean readBytes(short code, byte[] bytes, ParseContext context) {
      return false;
    }

    @Override
    public boolean readObject(ParseContext context) {
      return true;
    }

    @Override
    public void collectChildren(PreparationListener listener) {

    }

    @Override
    public void writeTo(TrackingWriter writer) {
      // Each 40, 62, 90 and 340 group here is read back by position, so this order defines what
      // the reader's counters expect.
      writer.write(340, textStyle);
      writer.writeColor(62, 420, 430, arrowColor);
      writer.write(40, arrowSize);
      writer.write(340, layer);
      writer.write(340, endLayer);
      writer.writeColor(62, 420, 430, endArrowColor);
      writer.write(40, endArrowSize);
      // Letters are written joined with ", ", such as I, O, Q, which the 300 reader splits back
      // apart.
      writer.write(300, Lists.join(", ", identifierLetters.map(Character::toString)));
      writer.write(40, bendSpacing);
      writer.writeInt32(90, position.ordinal());
      writer.write(40, offset);
      writer.writeInt32(90, direction.ordinal());
    }
  }

  /**
   * The cutting plane line block.
   */
  public class CuttingPlaneLine implements ReaderNode {

    /**
     * DXF code: 62
     */
    private AciColor color;
    /**
     * DXF code: 340
     */
    private TextStyle linetype;
    /**
     * DXF code: 90
     */
    private short weight;
    /**
     * DXF code: 40
     */
    private double dashLength;
    /**
     * DXF code: 40
     */
    private double gapLength;
    /**
     * DXF code: 40
     */
    private double dotLength;
    /**
     * DXF code: 62
     */
    private AciColor endColor;
    /**
     * DXF code: 340
     */
    private TextStyle endLinetype;
    /**
     * DXF code: 90
     */
    private short endWeight;

    /**
     * Weight starts at 50. Metric gives dash 5.0, gap 2.5 and end weight 20, and imperial gives
     * dash 0.24, gap 0.0 and end weight 25. Dot length copies the dash length, and end color and
     * end linetype start equal to the main ones, the drawing's "Continuous" linetype.
     */
    private CuttingPlaneLine(Drawing drawing) {
      boolean metric = drawing.getEffectiveSettings().getUnits() != DrawingOptions.UnitSystem.Imperial;

      color = AciColor.BY_LAYER;
      linetype = drawing.getLineType("Continuous");
      weight = 50;
      dashLength = metric ? 5.0 : 0.24;
      gapLength = metric ? 2.5 : 0.0;
      dotLength = dashLength;
      endColor = color;
      endLinetype = linetype;
      endWeight = metric ? (short)20 : 25;
    }

    private void copyFrom(CuttingPlaneLine other, DatabaseSession session) {
      color = other.color;
      // Both linetypes are remapped through the session, each falling back to its current value
      // when the target object is not a TextStyle; getHandle is called on both source linetypes,
      // so neither may be null.
      session.copyReference(other.linetype.getHandle(), DatabaseSession.CreateMode.SharedCreate, (s, t) -> linetype = Lists.nonNullOr(t.getObject(TextStyle.class), linetype));
      weight = other.weight;
      dashLength = other.dashLength;
      gapLength = other.gapLength;
      dotLength = other.dotLength;
      endColor = other.endColor;
      session.copyReference(other.endLinetype.getHandle(), DatabaseSession.CreateMode.SharedCreate, (s, t) -> endLinetype = Lists.nonNullOr(t.getObject(TextStyle.class), endLinetype));
      endWeight = other.endWeight;
    }

    public void setColor(AciColor color) {
      this.color = color;
    }

    public void setLinetype(TextStyle linetype) {
      SectionViewStyle.this.checkSameDrawing((CopyTarget<?>)linetype);
      // As in Arrows, the cast and checkSameDrawing run before the linetype is stored.
      this.linetype = linetype;
    }

    public void setWeight(short weight) {
      this.weight = weight;
    }

    public void setDashLength(double dashLength) {
      this.dashLength = dashLength;
    }

    public void setGapLength(double gapLength) {
      this.gapLength = gapLength;
    }

    public void setDotLength(double dotLength) {
      this.dotLength = dotLength;
    }

    public void setEndColor(AciColor endColor) {
      this.endColor = endColor;
    }

    public void setEndLinetype(TextStyle endLinetype) {
      SectionViewStyle.this.checkSameDrawing((CopyTarget<?>)endLinetype);
      this.endLinetype = endLinetype;
    }

    public void setEndWeight(short endWeight) {
      this.endWeight = endWeight;
    }

    @Override
    public boolean readDouble(short code, double value, ParseContext context) {
      if (code == 40) {
        // The 40 groups arrive as dot, gap, dash, the order writeTo uses; a fourth is rejected.
        switch (SectionViewStyle.this.getOrCreateCounter(context, 2, code).increment()) {
          case 1:
            dotLength = value;
            return true;
          case 2:
            gapLength = value;
            return true;
          case 3:
            dashLength = value;
            return true;
        }
      }

      return false;
    }

    @Override
    public boolean readShort(short code, short value, ParseContext context) {
      if (code == 62) {
        // End settings come first in the file, so the first 62 is the end color and the second the
        // main color; the same end-then-main order holds for the 90 weights and the 340 linetypes.
        switch (SectionViewStyle.this.getOrCreateCounter(context, 2, code).increment()) {
          case 1:
            endColor = AciColor.ofIndex(value);
            return true;
          case 2:
            color = AciColor.ofIndex(value);
            return true;
        }
      }
      return false;
    }

    @Override
    public boolean readInt(short code, int value, ParseContext context) {
      switch (code) {
        case 90:
          switch (SectionViewStyle.this.getOrCreateCounter(context, 2, code).increment()) {
            case 1:
              // The cast to short keeps only the low 16 bits, so 70000 would become 4464.
              endWeight = (short)value;
              return true;
            case 2:
              weight = (short)value;
              return true;
          }
          break;
        case 420:
          // A 420 applies to the last-read 62, so it updates endColor after one 62 and color after
          // two.
          switch (SectionViewStyle.this.getOrCreateCounter(context, 2, 62).get()) {
            case 1:
              endColor = AciColor.of(endColor.getShortIndex(), value, 0, null);
              return true;
            case 2:
              color = AciColor.of(color.getShortIndex(), value, 0, null);
              return true;
          }
          break;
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
        case 340:
          // As in Arrows the counter advances before resolution, but here an unresolved handle is
          // accepted at any count.
          Counter counter = SectionViewStyle.this.getOrCreateCounter(context, 2, code);
          counter.increment();
          Handle handle = context.resolveHandle(Handle.parseHandle(value));
          if (handle != null) {
            switch (counter.get()) {
              case 1:
                endLinetype = Lists.nonNullOr(handle.getObject(TextStyle.class), endLinetype);
                return true;
              case 2:
                linetype = Lists.nonNullOr(handle.getObject(TextStyle.class), linetype);
                return true;
            }
            return false;
          }
          return true;
        case 430:
          switch (SectionViewStyle.this.getOrCreateCounter(context, 2, 62).get()) {
            case 1:
              endColor = AciColor.of(endColor.getShortIndex(), endColor.getTrueColor(), 0, value);
              return true;
            case 2:
              color = AciColor.of(color.getShortIndex(), color.getTrueColor(), 0, value);
              return true;
          }
          break;
      }
      return false;
    }

    @Override
    public boolean readBytes(short code, byte[] bytes, ParseContext context) {
      return false;
    }

    @Override
    public boolean readObject(ParseContext context) {
      return true;
    }

    @Override
    public void collectChildren(PreparationListener listener) {

    }

    @Override
    public void writeTo(TrackingWriter writer) {
      // End linetype, end weight and end color come first, then the main three, then dot, gap and
      // dash; the reader's counters depend on this order.
      writer.write(340, endLinetype);
      writer.writeInt32(90, endWeight);
      writer.writeColor(62, 420, 430, endColor);
      writer.write(340, linetype);
      writer.writeInt32(90, weight);
      writer.writeColor(62, 420, 430, color);
      writer.write(40, dotLength);
      writer.write(40, gapLength);
      writer.write(40, dashLength);
    }

  }

  /**
   * The annotation block.
   */
  public class Annotation extends ModelDocViewStyle<SectionViewStyle>.ViewLabelSettings {

    /**
     * Settings and their reading come entirely from ViewLabelSettings, built for the same drawing.
     */
    public Annotation(Drawing drawing) {
      super(drawing);
    }
  }

  /**
   * The hatching block.
   */
  public class Hatching implements ReaderNode {

    /**
     * Defaults: pattern "ANSI31", primary color by layer, secondary by block, scale 1.0, angle 0
     * and six preset pattern line angles.
     */
    private String patternName = "ANSI31";
    /**
     * DXF code 62
     */
    private AciColor primaryColor = AciColor.BY_LAYER;
    /**
     * DXF code 62
     */
    private AciColor secondaryColor = AciColor.BY_BLOCK;
    /**
     * DXF code: 40
     */
    private double scale = 1.0;
    /**
     * DXF code: 90
     */
    private int angle = 0;
    /**
     * DXF code: 290
     */
    private boolean doubleHatch;
    /**
     * DXF code: 290
     */
    private boolean solidFill;
    /**
     * Pattern type.
     */
    private int patternType;
    /**
     * DXF code: 40
     */
    private PersistentList<Angle> patternLines = PersistentList.of(new Angle[] {Angle.ZERO,
                                                                          Angle.RIGHT_ANGLE,
                                                                          Angle.fromDegrees(15.0),
                                                                          Angle.fromDegrees(75.0),
                                                                          Angle.fromDegrees(345.0),
                                                                          Angle.fromDegrees(105.0)});

    private Hatching() {
    }

    /**
     * patternLines goes through PersistentList.copyOf; the other fields are assigned directly.
     */
    private void copyFrom(Hatching other) {
      patternName = other.patternName;
      primaryColor = other.primaryColor;
      secondaryColor = other.secondaryColor;
      scale = other.scale;
      angle = other.angle;
      doubleHatch = other.doubleHatch;
      solidFill = other.solidFill;
      patternType = other.patternType;
      patternLines = PersistentList.copyOf(other.patternLines);
    }

    public void setPatternName(String patternName) {
      this.patternName = patternName;
    }

    public void setPrimaryColor(AciColor primaryColor) {
      this.primaryColor = primaryColor;
    }

    public void setSecondaryColor(AciColor secondaryColor) {
      this.secondaryColor = secondaryColor;
    }

    public void setScale(double scale) {
      this.scale = scale;
    }

    public void setAngle(int angle) {
      this.angle = angle;
    }

    public void setDoubleHatch(boolean doubleHatch) {
      this.doubleHatch = doubleHatch;
    }

    public void setSolidFill(boolean solidFill) {
      this.solidFill = solidFill;
    }

    public void setPatternLines(ListLike<Angle> patternLines) {
      // Stored through PersistentList.copyOf rather than holding the caller's list.
      this.patternLines = PersistentList.copyOf(patternLines);
    }

    @Override
    public boolean readDouble(short code, double value, ParseContext context) {
      switch (code) {
        case 40:
          // The first 40 is the scale; every later 40 appends its value, read as radians, to
          // patternLines.
          switch (SectionViewStyle.this.getOrCreateCounter(context, 4, code).increment()) {
            case 1:
              scale = value;
              return true;
            default:
              patternLines = patternLines.append(Angle.fromRadians(value));
              return true;
          }
      }
      return false;
    }

    @Override
    public boolean readShort(short code, short value, ParseContext context) {
      switch (code) {
        case 62:
          // The first 62 is the primary color and the second the secondary color; a third is
          // rejected.
          switch (SectionViewStyle.this.getOrCreateCounter(context, 4, code).increment()) {
            case 1:
              primaryColor = AciColor.ofIndex(value);
              return true;
            case 2:
              secondaryColor = AciColor.ofIndex(value);
              return true;
          }
          return false;
        case 290:
          // Group 290 carries booleans where any nonzero value means true, first double hatch then
          // solid fill; a third is rejected.
          switch (SectionViewStyle.this.getOrCreateCounter(context, 4, code).increment()) {
            case 1:
              doubleHatch = value != 0;
              return true;
            case 2:
              solidFill = value != 0;
              return true;
          }
          return false;
      }
      return false;
    }

    @Override
    public boolean readInt(short code, int value, ParseContext context) {
      switch (code) {
        case 90:
          // The first 90 is the angle; the second is the pattern line count, whose value is
          // ignored and only empties the list so the following 40 groups replace the defaults
          // instead of adding to them. For example 90=2, 40=0.0, 40=1.57 leaves two lines, at 0
          // and about 90 degrees.
          switch (SectionViewStyle.this.getOrCreateCounter(context, 4, code).increment()) {
            case 1:
              angle = value;
              return true;
            case 2:
              patternLines = PersistentList.empty();
              return true;
          }
          return false;
        case 420:
          // True color 420 and color name 430 apply to the last-read 62: primary after one,
          // secondary after two.
          switch (SectionViewStyle.this.getOrCreateCounter(context, 4, 62).get()) {
            case 1:
              primaryColor = AciColor.of(primaryColor.getShortIndex(), value, 0, null);
              return true;
            case 2:
              secondaryColor = AciColor.of(secondaryColor.getShortIndex(), value, 0, null);
              return true;
          }
          return false;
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
          patternName = value;
          return true;
        case 430:
          switch (SectionViewStyle.this.getOrCreateCounter(context, 4, 62).get()) {
            case 1:
              primaryColor = AciColor.of(primaryColor.getShortIndex(), primaryColor.getTrueColor(), 0, value);
              return true;
            case 2:
              secondaryColor = AciColor.of(secondaryColor.getShortIndex(), secondaryColor.getTrueColor(), 0, value);
              return true;
          }
          return false;
      }
      return false;
    }

    @Override
    public boolean readBytes(short code, byte[] bytes, ParseContext context) {
      return false;
    }

    @Override
    public boolean readObject(ParseContext context) {
      return true;
    }

    @Override
    public void collectChildren(PreparationListener listener) {

    }

    /**
     * The scale's 40 precedes all line angles so the reader's first 40 is the scale.
     */
    @Override
    public void writeTo(TrackingWriter writer) {
      writer.writeColor(62, 420, 430, primaryColor);
      writer.writeColor(62, 420, 430, secondaryColor);
      writer.write(300, patternName);
      writer.write(40, scale);
      writer.writeInt32(90, angle);
      writer.write(290, doubleHatch);
      writer.write(290, solidFill);
      // This count is the reader's second 90, which clears the list; each angle then follows as a
      // 40 in radians.
      writer.writeInt32(90, patternLines.size());
      for (Angle patternLine : patternLines) {
        writer.write(40, patternLine.getRadians());
      }
    }
  }

}
