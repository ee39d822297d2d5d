/*
 * Models a single-line text entity: insert point, height, content, angles, width factor, style,
 * mirroring, alignment and an optional alignment point. The field values arrive from DXF group
 * codes through readDouble, readShort and readString, and writeDxf writes them back in a fixed
 * order. Each setter compares the new value with the old one and fires a named change only when
 * they differ. While the entity is active it holds a reference on its style; during loading it
 * also listens to the drawing's style table. TextView presents the same text with position, angle,
 * horizontal alignment and alignment point taken from a TextContext.
 */
package de.torrino.ac.database;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.Drawing;
import de.torrino.ac.db.context.ContextHolder;
import de.torrino.ac.db.context.TextContext;
import de.torrino.ac.fonts.FontListener;
import de.torrino.i18n.Messages;
import de.torrino.util.Iterables;

import java.text.StringCharacterIterator;
import java.util.Collection;
import java.util.function.Consumer;

import unnamed.Angle;
import unnamed.CharIndexable;
import unnamed.CharIterator;
import unnamed.Geometries;
import unnamed.ParseContext;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.Point3Impl;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.TrackingWriter;
import unnamed.Vector4Like;

/**
 * A TextEntityBase is a single line of text, at a specific position.
 */
public abstract class TextEntityBase<T extends TextEntityBase<T>> extends Entity<T> implements EntityContainer<T>, ProtoTextConverter, TextProperties,
    ObjectAcceptor, TextStyled
{
  /**
   * The base point.
   */
  protected final Point3D position = new Point3D();
  /**
   * The text height.
   */
  protected double height;
  /** The actual text content. */
  protected String text;
  /** Rotation angle. */
  protected Angle rotation = Angle.ZERO;
  /**
   * Horizontal aspect ratio / Width factor.
   */
  protected double aspectRatio = 1d;
  /** Oblique angle. */
  protected Angle slant = Angle.ZERO;
  /** The text style. */
  protected TextStyleRecord style;
  /** Mirror In X/Y */
  protected Iterables<TextDirection> mirror;
  /** Horizontal Justification */
  protected TextHorizontalAlignment hAdjust;
  /**
   * Vertical Justification.
   */
  protected TextVerticalAlignment vAdjust;
  /** Alignment point, or null if not set. */
  protected Point3D adjustPoint;


  /**
   * Creates an empty text entity for a given style.
   */
  protected TextEntityBase(TextStyleRecord style) {
    // The drawing is taken from the style, so the style must not be null. A new text is empty,
    // left/baseline aligned, and uses the style's direction flags as its mirror setting.
    super(style.getDrawing());
    this.text = "";
    this.style = style;
    this.mirror = style.getDirection();
    this.hAdjust = TextHorizontalAlignment.Left;
    this.vAdjust = TextVerticalAlignment.Baseline;
  }

  protected TextEntityBase(Drawing drawing) {
    // Uses the drawing's standard text style.
    this(drawing.getStandardTextStyle());
  }

  /**
   * Escapes control chars.
   * Returns either a given string, or an escaped variant,
   * replacing all occurrences of {CR}{LF}{TAB}% with ^M^J^I%%%
   * and doubling backslashes.
   *
   * @param aText the text to be escaped
   *
   * @return a possibly escaped variant.
   */
  public static String escapeControlChars(String aText) {
    boolean teilungErstellt = false;
    // The buffer is sized for the worst case, in which every character needs an escape.
    StringBuilder bAusgabe = new StringBuilder(aText.length() * 2);
    CharIterator iterator = CharIndexable.of(aText).charIterator();
    while (iterator.hasNext()) {
      char z = iterator.nextChar();
      switch (z) {
        case '\n':
          bAusgabe.append("^J");
          teilungErstellt = true;
          break;
        case '\t':
          bAusgabe.append("^I");
          teilungErstellt = true;
          break;
        case '\r':
          bAusgabe.append("^M");
          teilungErstellt = true;
          break;
        case '%':
          // A percent sign becomes three of them, so "a%b" comes out as "a%%%b".
          bAusgabe.append("%%%");
          teilungErstellt = true;
          break;
        case '\\':
          bAusgabe.append("\\\\");
          teilungErstellt = true;
          break;
        default:
          bAusgabe.append(z);
      }
    }
    // When nothing was replaced, the very same string instance is returned. For example, "abc"
    // comes back unchanged, while "a\tb" becomes "a^Ib".
    return teilungErstellt ? bAusgabe.toString() : aText;
  }

  @Override
  protected void copyFrom(CopyTarget<?> aUrsprungsvorlage, DatabaseSession workSession) {
    super.copyFrom(aUrsprungsvorlage, workSession);
    TextEntityBase<?> source = (TextEntityBase<?>) aUrsprungsvorlage;
    this.position.translate((Vector4Like) source.position);
    // The alignment point gets its own Point3D, so later edits on the copy do not touch the
    // source; a source without an alignment point yields none.
    this.adjustPoint = source.adjustPoint == null ? null : new Point3D((Vector4Like) source.adjustPoint);
    this.mirror = source.mirror;
    this.hAdjust = source.hAdjust;

    // The style is obtained through visit for the work session, so the copy refers to that
    // session's style.
    this.style = (TextStyleRecord) source.style.visit(workSession);

    this.rotation = source.rotation;
    this.text = source.text;
    this.height = source.height;
    this.aspectRatio = source.aspectRatio;
    this.slant = source.slant;
    this.vAdjust = source.vAdjust;
  }

  @Override
  protected void collectHandles(CopyTarget.CopyVisitor aKopierbesucher) {
    super.collectHandles(aKopierbesucher);
    // The style is registered with the copy visitor, so copying a text also brings along the style
    // record it refers to.
    aKopierbesucher.addObject(style);
  }

  /**
   * Escapes special chars of a string.
   * Replaces backslashes with \\, and % with %%%
   *
   * @param aText Remap source
   *
   * @return Remapped target
   */
  public static String escapeSpecialChars(String aText) {
    // Unlike escapeControlChars, this always builds a new string, and it leaves line breaks and
    // tabs alone. For example, "5%" becomes "5%%%".
    StringBuilder bAusgabe = new StringBuilder(2 * aText.length());
    for (StringCharacterIterator z = new StringCharacterIterator(aText);
        z.current() != StringCharacterIterator.DONE; z.next()) {
      switch (z.current()) {
        case '%':
          bAusgabe.append("%%%");
          break;
        case '\\':
          bAusgabe.append("\\\\");
          break;
        default:
          bAusgabe.append(z.current());
      }
    }
    return bAusgabe.toString();
  }

  @Override
  public boolean readDouble(short aGruppencode, double aWert, ParseContext aParseContext)
  {
    switch (aGruppencode) {
      case 10:
      case 20:
      case 30:
        // Groups 10, 20 and 30 are the x, y and z of the insert point; writeDouble picks the
        // coordinate from the group code.
        writeDouble(position, aGruppencode, aWert);
        return true;
      case 11:
      case 21:
      case 31:
        // The alignment point is created on the first of groups 11, 21 or 31 that is read, so any
        // one of them is enough to make getPosition non-null.
        if (adjustPoint == null) {
          adjustPoint = new Point3D();
        }
        writeDouble(adjustPoint, aGruppencode, aWert);
        return true;
      case 40:
        height = aWert;
        return true;
      case 41:
        aspectRatio = aWert;
        return true;
      case 50:
        // Both angles are stored as degrees in the file and are converted to Angle on reading.
        rotation = Angle.fromDegrees(aWert);
        return true;
      case 51:
        slant = Angle.fromDegrees(aWert);
        return true;
      default:
        return super.readDouble(aGruppencode, aWert, aParseContext);
    }
  }

  @Override
  public boolean readShort(short aGruppencode, short aWert, ParseContext aParseContext) {
    switch (aGruppencode) {
      case 71:
        mirror = TextDirection.fromFlags(aWert);
        return true;
      case 72:
        hAdjust = TextHorizontalAlignment.fromIndex(aWert);
        return true;
      case 73:
        vAdjust = TextVerticalAlignment.fromIndex(aWert);
        return true;
      default:
        return super.readShort(aGruppencode, aWert, aParseContext);
    }
  }

  @Override
  public boolean readString(short aGruppencode, String aWert, ParseContext aParseContext) {
    switch (aGruppencode) {
      case 1:
        text = aWert;
        return true;
      case 7:
        // Group 7 names the style, and that name is resolved against the drawing's style table.
        style = getDrawing().lookupTextStyle(aWert);
        return true;
      default:
        return super.readString(aGruppencode, aWert, aParseContext);
    }
  }

  @Override
  public final Point3 getInsertPoint() {
    return position.mutableCopy();
  }

  @Override
  public final double getHeight() {
    return style.getHeightOrDefault(height);
  }

  public final String getText() {
    return text;
  }

  @Override
  public String getContent() {
    return getText();
  }

  @Override
  public final Angle getFontStyle() {
    return rotation;
  }

  @Override
  public final double getRotation() {
    return aspectRatio;
  }

  @Override
  public final Angle getBackground() {
    return slant;
  }

  @Override
  public final TextStyleRecord getTextStyle() {
    return style;
  }

  @Override
  public final Iterables<TextDirection> getDirections() {
    return mirror;
  }

  @Override
  public final TextHorizontalAlignment getHorizontalAlignment() {
    return hAdjust;
  }

  @Override
  public final TextVerticalAlignment getVerticalAlignment() {
    return vAdjust;
  }

  @Override
  public final Point3 getPosition() {
    // Returns null when no alignment point was ever read or set.
    return adjustPoint == null ? null : adjustPoint.mutableCopy();
  }

  @Override
  public void writeDxf(TrackingWriter aWriter) {
    // Group codes are written in a fixed order: the entity header, then 10, 40, 1, 50, 41, 51, the
    // optional 7, 71 and 72, the optional 11, the upward direction, the optional class name, and
    // finally the vertical alignment.
    writeEntity(aWriter, true);
    aWriter.writePoint3D(10, getInsertPoint());
    aWriter.writeDouble(40, getHeight());
    aWriter.writeString(1, getText());
    // The angles go out with 0.0, and the value under 41 with 1.0, as their default arguments.
    aWriter.writeAngle(50, getFontStyle(), 0.0);
    aWriter.writeDoubleIfChanged(41, getRotation(), 1.0);
    aWriter.writeAngle(51, getBackground(), 0.0);
    // The style name is written only for a style other than the standard one.
    if (!style.isStandard()) {
      aWriter.writeString(7, style.getName());
    }
    aWriter.writeFlagsIfChanged(71, getDirections(), TextDirection.allDirections);
    aWriter.writeInt(72, getHorizontalAlignment().ordinal(), 0);
    Point3 adjustPoint = getPosition();
    // The alignment point is written only when it exists and the alignment is not left/baseline.
    // For example, Center with Baseline writes group 11, while Left with Baseline omits it even
    // when a point is set.
    if (adjustPoint != null && (
        getHorizontalAlignment() != TextHorizontalAlignment.Left ||
        getVerticalAlignment() != TextVerticalAlignment.Baseline
    )) {
      aWriter.writePoint3D(11, adjustPoint);
    }
    writeUpwardDir(aWriter);
    Drawing d = getDrawing();
    if (d.isAcadVersion()) {
      writeOptionalString(aWriter, getClassName());
    }
    // The vertical alignment uses getVAdjustCode rather than a fixed 73, so a subclass that
    // overrides the code writes it under its own group.
    aWriter.writeInt(getVAdjustCode(), getVerticalAlignment().ordinal(), 0);
    writeData(aWriter);
  }

  public void setPositionFrom(Point3 aNeueKoordinaten) {
    setPosition(aNeueKoordinaten.getX(),
      aNeueKoordinaten.getY(),
      aNeueKoordinaten.getZ());
  }

  /**
   * Sets position.
   * Fires a change.
   *
   * @param aX new x coordinate
   * @param aY new y coordinate
   * @param aZ new z coordinate
   */
  public void setPosition(double aX, double aY, double aZ) {
    // An unchanged position fires no event.
    if (aX != position.x || aY != position.y || aZ != position.z) {
      // The old value is copied before the set, because position is a final object that is changed
      // in place; without the copy, the event would carry the new coordinates twice.
      Point3Impl definition = new Point3Impl(position);
      position.set(aX, aY, aZ);
      fireChange("TEXT.position", definition, position);
    }
  }

  /**
   * Sets height. Fires a change.
   *
   * @param aHoehe new height
   */
  public void setHeight(double aHoehe) {
    if (aHoehe != height) {
      double wert = height;
      height = aHoehe;
      fireChange("TEXT.height", wert, aHoehe);
    }
  }

  /**
   * Sets text. Fires a change.
   *
   * @param aText New text
   */
  public void setText(String aText) {
    // A null argument throws NullPointerException at equals.
    if (!aText.equals(text)) {
      String wert = text;
      text = aText;
      fireChange("TEXT.text", wert, aText);
    }
  }

  /**
   * Sets rotation angle.
   */
  public void setRotationDegrees(double aW) {
    setRotation(Angle.fromDegrees(aW));
  }

  /**
   * sets rotation angle.
   */
  public void setRotation(Angle aW) {
    if (!rotation.equals(aW)) {
      Angle wert = rotation;
      rotation = aW;
      fireChange("TEXT.angle", wert, aW);
    }
  }

  /**
   * Sets aspect ratio.
   */
  public void setAspectRatio(double aSkalierung) {
    if (aSkalierung != aspectRatio) {
      double wert = aspectRatio;
      aspectRatio = aSkalierung;
      fireChange("TEXT.aspect", wert, aSkalierung);
    }
  }

  /**
   * Sets slant
   *
   * @param aW new slant
   *
   * @see TextProperties#getBackground()
   */
  public void setSlantDegrees(double aW) {
    setSlant(Angle.fromDegrees(aW));
  }

  /**
   * Sets slant
   *
   * @see TextProperties#getBackground()
   */
  public void setSlant(Angle aW) {
    if (!aW.equals(slant)) {
      Angle wert = slant;
      slant = aW;
      fireChange("TEXT.slantAngle", wert, aW);
    }
  }

  /**
   * Sets style
   *
   * @param aStyle new style
   */
  @Override
  public void setStyle(TextStyleRecord aStyle) {
    // Styles are compared by identity. The reference on the old style is released before the
    // switch, and the reference on the new style is added after the change event.
    if (aStyle != style) {
      TextStyleRecord wert = style;
      removeReference(wert);
      style = aStyle;
      fireChange("AC.STYLE", wert, aStyle);
      addReference(aStyle);
    }
  }

  public void setMirror(Iterables<TextDirection> aMirror) {
    if (!aMirror.equals(mirror)) {
      Iterables<TextDirection> wert = mirror;
      mirror = aMirror;
      fireChange("TEXT.mirror", wert, aMirror);
    }
  }

  public void setHAdjust(TextHorizontalAlignment aHAdjust) {
    if (aHAdjust != hAdjust) {
      TextHorizontalAlignment wert = hAdjust;
      hAdjust = aHAdjust;
      fireChange("TEXT.hAdjust", wert, aHAdjust);
    }
  }

  public void setVAdjust(TextVerticalAlignment aVAdjust) {
    if (aVAdjust != vAdjust) {
      TextVerticalAlignment wert = vAdjust;
      vAdjust = aVAdjust;
      fireChange("TEXT.vAdjust", wert, aVAdjust);
    }
  }

  /**
   * Sets adjustment point
   *
   * @param aBase new adjustment point
   */
  public void setAdjustPoint(Point3 aBase) {
    if (!Geometries.equal(aBase, adjustPoint)) {
      Point3D wert = adjustPoint;
      // The stored point is a new Point3D built from the argument, while the change event carries
      // the argument itself.
      adjustPoint = new Point3D(aBase);
      fireChange("TEXT.adjust", wert, aBase);
    }
  }

  @Override
  public void collectProperties(Consumer<Property> aTarget) {
    super.collectProperties(aTarget);
    aTarget.accept(PropertyFactory.createCoded("infTEXTtext", text, 1));
    aTarget.accept(PropertyFactory.createCoded("infTEXTpos", position, 10));
    aTarget.accept(PropertyFactory.createCoded("infTEXTheight", height, 40));
    aTarget.accept(PropertyFactory.createCoded("infTEXTaspectRatio", aspectRatio, 41));
    aTarget.accept(PropertyFactory.createCoded("infTEXTrotation", rotation.toDegrees(), 50));
    aTarget.accept(PropertyFactory.createCoded("infTEXTslant", slant.toDegrees(), 51));
    aTarget.accept(PropertyFactory.create("infTEXTstyle", style.getName(), style, 7));
    StringBuilder aMirrorLabel = new StringBuilder();
    // The mirror label is "none" for an empty set, one label for a single direction, and both
    // labels joined by " / " when both flags are set.
    if (mirror.isEmpty()) {
      aMirrorLabel.append(Messages.get("valTEXT_MIRROR_NONE"));
    } else {
      if (mirror.contains(TextDirection.Horizontal)) {
        aMirrorLabel.append(Messages.get("valTEXT_MIRROR_X"));
      }
      if (mirror.contains(TextDirection.Vertical)) {
        if (aMirrorLabel.length() > 0) {
          aMirrorLabel.append(" / ");
        }
        aMirrorLabel.append(Messages.get("valTEXT_MIRROR_Y"));
      }
    }
    aTarget.accept(PropertyFactory.createCoded("infTEXTmirror", aMirrorLabel.toString(), 71));
    aTarget.accept(PropertyFactory.createCoded("infTEXThAdjust", hAdjust.getLabel(), 72));
    // The same getVAdjustCode is used here as in writeDxf, so the property's group code matches
    // the written one.
    aTarget.accept(PropertyFactory.createCoded("infTEXTvAdjust", vAdjust.getLabel(), getVAdjustCode()));
    // The alignment point is listed only when it exists.
    if (adjustPoint != null) {
      aTarget.accept(PropertyFactory.createCoded("infTEXTadjustPoint", adjustPoint, 11));
    }
  }

  protected short getVAdjustCode() {
    return 73;
  }

  @Override
  public TextRuns createFont(FontListener aFxDruck) {
    // Builds text runs from this entity's properties and its formatted text.
    return new TextRuns(this, getFormattedText(), aFxDruck);
  }

  @Override
  public ProtoText[] toProtoTexts(FontListener aFxDruck) {
    return TextLayout.layoutAttributed(this, aFxDruck);
  }

  @Override
  public Transform toGeometry(ProtoText[] aTextRuns) {
    return TextProperties.super.toGeometry(aTextRuns);
  }

  @Override
  public Collection<PathEntry> toPathEntries(ProtoText[] aTextRuns) {
    return null;
  }

  @Override
  public String getFormattedText() {
    // The content is formatted against this entity's text style.
    return TextLayout.layoutText(getTextStyle(), getContent());
  }

  @Override
  public TextStyleRecord getStyle() {
    return style;
  }

  /**
   * Takes the given text style; the same as {@link #setStyle(TextStyleRecord)}.
   */
  @Override
  public void accept(TextStyleRecord s) {
    setStyle(s);
  }

  @Override
  public void drawWith(Sink3D r, Transform aBasis, CompletionMode aCompletionMode, boolean aFillActive) {
    createFont(null).drawTo(r, aBasis);
  }

  @Override
  protected void onActivate() {
    // Registration with the style is undone in onDeactivate. While edits are tracked, the listener
    // switches to the standard style when the style is removed and follows it when it is replaced.
    super.onActivate();
    // This reference is released again in onDeactivate.
    addReference(style);
    if (isLoading()) {
      // follow removal or replacement of the style
      getDrawing().getTables().getTextStyles().addListener(new CollectionListener<TextStyleRecord>() {
        @Override
        public void onItemAdded(ObservableCollection<? extends TextStyleRecord> aHolder, TextStyleRecord aAddedItem) {

        }

        @Override
        public void onItemRemoved(ObservableCollection<? extends TextStyleRecord> aHolder, TextStyleRecord aRemovedItem) {
          if (aRemovedItem == style) {
            setStyle(getDrawing().getStandardTextStyle());
          }
        }

        @Override
        public void onItemReplaced(ObservableCollection<? extends TextStyleRecord> aHolder, TextStyleRecord aFirstItem, TextStyleRecord aSecondItem) {
          if (aFirstItem == style) {
            setStyle(aSecondItem);
          }
        }

        // The key is the entity itself, which is the object onDeactivate passes to removeListener.
        @Override
        public Object getKey() {
          return TextEntityBase.this;
        }
      });
    }
  }

  @Override
  protected void onDeactivate() {
    // Teardown runs in reverse order of onActivate: the listener goes first, then the style
    // reference, then the base class.
    if (isLoading()) {
      getDrawing().getTables().getTextStyles().removeListener(this);
    }
    removeReference(style);
    super.onDeactivate();
  }

  @Override
  public Category getCategory() {
    return Category.Substantial;
  }

  @Override
  public Iterables<EntityType> getDisplayFlags() {
    // Text is added to the flags returned by getDependencies.
    return getDependencies().with(EntityType.Text);
  }

  /**
   * Text properties as seen through a TextContext. The insert point, the value returned by
   * getFontStyle, the horizontal alignment and the alignment point come from the context, with z
   * always taken from the entity's insert point. All other properties are passed through to the
   * entity.
   */
  static class TextView implements FontHolder, ProtoTextConverter, TextProperties {
    private final TextEntityBase<?> entity;
    private final TextContext<?> context;

    TextView(TextEntityBase<?> entity, TextObjectContextData contextData) {
      // The context data must hold a ContextHolder whose delegate is a TextContext; otherwise the
      // casts throw ClassCastException.
      this(entity, (TextContext<?>) ((ContextHolder) contextData.getContext()).getDelegate());
    }

    TextView(TextEntityBase<?> entity, TextContext<?> context) {
      this.entity = entity;
      this.context = context;
    }

    @Override
    public Point3 getInsertPoint() {
      return context.getPosition().withZ(entity.getInsertPoint().getZ());
    }

    @Override
    public double getHeight() {
      return entity.getHeight();
    }

    @Override
    public String getContent() {
      return entity.getContent();
    }

    @Override
    public Angle getFontStyle() {
      return context.getRotation();
    }

    @Override
    public double getRotation() {
      return entity.getRotation();
    }

    @Override
    public Angle getBackground() {
      return entity.getBackground();
    }

    @Override
    public TextStyleRecord getTextStyle() {
      return entity.getTextStyle();
    }

    @Override
    public Iterables<TextDirection> getDirections() {
      return entity.getDirections();
    }

    @Override
    public TextHorizontalAlignment getHorizontalAlignment() {
      return context.getHAdjust();
    }

    @Override
    public TextVerticalAlignment getVerticalAlignment() {
      return entity.getVerticalAlignment();
    }

    @Override
    public Point3 getPosition() {
      return context.getAdjustPoint().withZ(entity.getInsertPoint().getZ());
    }

    @Override
    public AciColor getResolvedColor() {
      return entity.getResolvedColor();
    }

    @Override
    public Transform getTransformOrIdentity() {
      return entity.getTransformOrIdentity();
    }

    @Override
    public TextRuns createFont(FontListener aFxDruck) {
      // The view, not the entity, is passed to the text runs, so layout uses the context's
      // position, angle and alignment.
      return new TextRuns(this, entity.getFormattedText(), aFxDruck);
    }

    @Override
    public String getFormattedText() {
      return entity.getFormattedText();
    }

    @Override
    public TextStyleRecord getStyle() {
      return entity.getStyle();
    }

    @Override
    public ProtoText[] toProtoTexts(FontListener aFxDruck) {
      return entity.toProtoTexts(aFxDruck);
    }

    @Override
    public Transform toGeometry(ProtoText[] aTextRuns) {
      // Unlike the entity, which uses the interface default, the view lays out its frame through
      // TextLayout.
      return TextLayout.layoutFrame(this, aTextRuns);
    }

    @Override
    public Collection<PathEntry> toPathEntries(ProtoText[] aTextRuns) {
      return null;
    }
  }
}
