package de.torrino.ac.database;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.CompletionMode;
import de.torrino.cad.Drawing;
import de.torrino.ac.fonts.FontListener;
import de.torrino.ac.repair.Repairs;
import de.torrino.i18n.Messages;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import unnamed.EedGroup;
import unnamed.Angle;
import unnamed.Bounds3DBuilder;
import unnamed.BoundingBox;
import unnamed.ComposableFunction;
import unnamed.Coord3D;
import unnamed.Countable;
import unnamed.DoubleUtil;
import unnamed.ElementAccess;
import unnamed.Geometries;
import unnamed.Lists;
import unnamed.ParseContext;
import unnamed.MutableVector3D;
import unnamed.PlanePoint;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.Point3Impl;
import unnamed.ListLike;
import unnamed.PreparationListener;
import unnamed.Sink3D;
import unnamed.ContextMap;
import unnamed.ShortValue;
import unnamed.StringValue;
import unnamed.Tag;
import unnamed.TrackingWriter;
import unnamed.Transform;
import unnamed.Vector3D;
import unnamed.Vector4Like;

public class MTextEntity extends Entity<MTextEntity> implements EntityContainer<MTextEntity>, MTextLike, TextMetrics, TextStyled {
    /**
     * List of keys in sub dictionaries which may be visited without being examined.
     */
    static private final List<String> DICT_SKIP_KEYS = Lists.asList("ACAD_FIELD", "TC_OPTIONAL_DATA", "TC_EXTENDED_DATA");

    /**
     * Matches two consecutive backslashes. getPlainText replaces each match with one backslash for
     * FieldWorkaround texts, which undoes only the backslash doubling done by escapeText; escaped
     * braces and tripled percent signs stay as they are.
     */
    static private final Pattern DOUBLE_BACKSLASH = Pattern.compile("\\\\\\\\");

    /**
     * The insertion point
     */
    private final Point3D insertionPoint = new Point3D();

    /**
     * Text height
     */
    private double nominalHeight;

    /**
     * Read from and written to group 41. getOverlays also uses it as the minimum width of the
     * background rectangle.
     */
    private double referenceRectangleWidth;

    /**
     * Group 71. The constructor starts it at TopLeft, and an unknown code read from a file also
     * falls back to TopLeft.
     */
    private Attachment attachment;

    /**
     * Group 72. The constructor starts it at ByStyle, but an unknown code read from a file falls
     * back to LeftToRight instead.
     */
    private DrawingDirection drawingDirection;

    /**
     * Raw text with formatting codes. Groups 1 and 3 are appended in the order they arrive. The
     * field stays null until it is read or set, and validate turns a remaining null into an empty
     * string.
     */
    private String text;

    /**
     * Each change of this reference goes through setStyle, which keeps addReference and
     * removeReference balanced. onActivate and onDeactivate add and drop the reference for the
     * current value.
     */
    private TextStyleRecord style;

    /**
     * Null means the axis is derived from rotation by getXAxisDirection. Groups 11, 21 and 31 fill
     * it one coordinate at a time without normalizing, while setXAxisDirection stores a normalized
     * copy.
     */
    private MutableVector3D xAxisDirection = null;

    /**
     * Group 50, which is taken as radians when read.
     */
    private Angle rotation;

    /**
     * Group 42. writeDxf passes 0 as its default, and collectProperties lists it only when it is
     * non-zero.
     */
    private double horizontalTextSize;

    /**
     * Group 43. It is handled the same way as horizontalTextSize: passed with default 0 and listed
     * only when non-zero.
     */
    private double verticalTextSize;

    /**
     * Group 73. An unknown code read from a file falls back to AtLeast.
     */
    private LineSpacing.Kind lineSpacing;

    /**
     * Group 44, which the constructor starts at 1.
     */
    private double lineSpacingFactor;

    /**
     * Group 46. writeDxf writes it only for versions at least WITH_REFERENCE_HEIGHT.
     */
    private double referenceRectangleHeight;

    /**
     * Set by linkColumns to one list shared by every linked column. It stays null for a text that
     * is not part of linked columns, and hasColumns tests exactly this.
     */
    private ColumnList columnList;
    /**
     * Embedded per-scale context data. While it is non-null, every read* override forwards the
     * group to it, so the moment it is created decides which groups still land in the entity's own
     * fields.
     */
    private de.torrino.ac.db.context.ContextHolder<de.torrino.ac.db.context.MTextContextData> columnContext;

    /**
     * Created lazily by ensureBackground or getBackground and otherwise null. Null means writeDxf
     * writes no fill groups and getOverlays returns null.
     */
    private MTextBackgroundFill background;

    /**
     * The listener is attached at creation whenever the entity is already active. Fills created
     * at other times get their listener in onAttached.
     */
    private MTextBackgroundFill ensureBackground() {
        // Creating the fill on first use lets groups 45 and 90 and the colour updater store into
        // it directly. Later calls return the same instance.
        if (background == null) {
            background = new MTextBackgroundFill();
            if (isActive()) {
                background.addListener(createListener());
            }
        }
        return background;
    }

    public MTextEntity(Drawing container) {
        // Delegates to the style constructor using the drawing's standard text style, so every
        // entity starts with a non-null style.
        this(container.getStandardTextStyle());
    }

    public MTextEntity(TextStyleRecord style) {
        // The drawing is taken from the style, so the style must not be null.
        super(style.getDrawing());
        // These defaults hold until read groups or setters override them. The fill, the column
        // data and the explicit x axis all start as null.
        this.attachment = Attachment.TopLeft;
        this.drawingDirection = DrawingDirection.ByStyle;
        this.lineSpacing = LineSpacing.Kind.AtLeast;
        this.lineSpacingFactor = 1;
        this.rotation = Angle.ZERO;
        this.style = style;
    }

    @Override
    protected MTextEntity createEmpty(Drawing document) {
        // Produces a blank entity with the standard style, which copyFrom then fills field by
        // field.
        return new MTextEntity(document);
    }

    @Override
    protected void copyFrom(CopyTarget<?> target, DatabaseSession session) {
        // The base state is copied first. The cast below requires the source to be an MTextEntity.
        super.copyFrom(target, session);
        final MTextEntity source = (MTextEntity) target;

        // Copies the coordinates into this entity's own final point, so the two entities do not
        // share one point object.
        this.insertionPoint.copyFrom((Vector4Like) source.insertionPoint);
        this.nominalHeight = source.nominalHeight;
        this.referenceRectangleWidth = source.referenceRectangleWidth;
        this.attachment = source.attachment;
        this.drawingDirection = source.drawingDirection;
        this.text = source.text;
        // The style goes through the session's visit, so the copy refers to whatever style the
        // session maps the source style to.
        this.style = source.style.visit(session);
        // The axis is copied into a new vector, so changing one entity does not move the other. A
        // null axis stays null and keeps the rotation-derived behaviour.
        this.xAxisDirection = source.xAxisDirection != null ? new MutableVector3D(source.xAxisDirection) : null;
        this.rotation = source.rotation;
        this.horizontalTextSize = source.horizontalTextSize;
        this.verticalTextSize = source.verticalTextSize;
        this.lineSpacing = source.lineSpacing;
        this.lineSpacingFactor = source.lineSpacingFactor;
        this.referenceRectangleHeight = source.referenceRectangleHeight;

        // The copy constructor takes the setting, box scale and colour but no listeners. The copy
        // only gets listeners through its own activation.
        this.background = source.background != null ? new MTextBackgroundFill(source.background) : null;
        this.columnContext = source.columnContext != null ? source.columnContext.copyFor(session) : null;
    }

    @Override
    protected void collectHandles(CopyVisitor visitor) {
        // The style handle is visited, and the column context writes its properties to the same
        // visitor so its references are collected as well.
        super.collectHandles(visitor);
        visitor.visit(this.style);
        if (this.columnContext != null) {
            columnContext.writeProperties(visitor);
        }
    }

    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
        return false;
    }

    @Override
    public boolean readBytes(short i, byte[] b, ParseContext context) {
        // Once beginReading has created the column context, all following byte groups belong to
        // it. The other read* overrides route the same way.
        if (columnContext != null) {
            return columnContext.readBytes(i, b, context);
        }
        return super.readBytes(i, b, context);
    }

    @Override
    public boolean readDouble(short i, double v, ParseContext context) {
        if (columnContext != null) {
            return columnContext.readDouble(i, v, context);
        }

        // Groups 10, 20 and 30 set the x, y and z of the insertion point in place.
        switch (i) {
            case 10:
            case 20:
            case 30:
                setCoordinate(this.insertionPoint, i, v);
                return true;

            case 11:
            case 21:
            case 31:
                // The vector is created when its first coordinate arrives. Coordinates that never
                // arrive stay at the vector's initial value, and the result is not normalized.
                if (xAxisDirection == null) {
                    xAxisDirection = new MutableVector3D();
                }
                xAxisDirection.setCoordinate(AxisScaling.getAxis(i), v);
                return true;

            case 40:
                this.nominalHeight = v;
                return true;

            case 41:
                this.referenceRectangleWidth = v;
                return true;

            case 42:
                this.horizontalTextSize = v;
                return true;

            case 43:
                this.verticalTextSize = v;
                return true;

            case 44:
                this.lineSpacingFactor = v;
                return true;

            case 45:
                // Writes the fill field directly instead of going through setFillBoxScale, so
                // reading fires no change event.
                ensureBackground().fillBoxScale = v;
                return true;

            case 46:
                this.referenceRectangleHeight = v;
                return true;

            case 50:
                // Stored as radians. writeDxf writes the Angle back under the same group.
                this.rotation = Angle.fromRadians(v);
                return true;
        }
        // Groups not handled here go to the base entity, for example common entity properties.
        return super.readDouble(i, v, context);
    }

    @Override
    public CopyTarget<?> beginReading(ParseContext context) {
        // The first call creates the context data bound to this entity and returns this entity as
        // the reading target. From then on the read* overrides forward groups to the context, and
        // a second call is passed to the base class.
        if (columnContext == null) {
            columnContext = new de.torrino.ac.db.context.ContextHolder<>(getDrawing(), new de.torrino.ac.db.context.MTextContextData(this));
            return this;
        }
        return super.beginReading(context);
    }

    @Override
    public boolean readInt(short i, int v, ParseContext context) {
        if (columnContext != null) {
            return columnContext.readInt(i, v, context);
        }

        switch (i) {
            case 90:
                // Group 90 is a bit mask that fromMask turns into the fill setting.
                ensureBackground().fillSetting = de.torrino.ac.database.MTextBackgroundFill.fromMask(v);
                return true;

            case 421:
                // Group 421 counts as the background true colour only inside the AcDbMText class
                // section. Elsewhere it breaks out of the switch and is handled by the base class.
                if ("AcDbMText".equals(context.getClassName())) {
                    // Only process for MText class
                    ColorUpdater updater = (ColorUpdater) context.getObject(this, "AC.MTEXT.BACKGROUDN.colorIndex");
                    if (updater == null) {
                        updater = new ColorUpdater();
                        context.putObject(this, "AC.MTEXT.BACKGROUDN.colorIndex", updater);
                    }
                    updater.trueColor = v;
                    return true;
                }
                break;

            // Unlike 421, group 441 is taken for the background whatever class section is current.
            case 441: {
                ColorUpdater updater = (ColorUpdater) context.getObject(this, "AC.MTEXT.BACKGROUDN.colorIndex");
                if (updater == null) {
                    updater = new ColorUpdater();
                    context.putObject(this, "AC.MTEXT.BACKGROUDN.colorIndex", updater);
                }
                updater.flags = v;
                return true;
            }
        }
        return super.readInt(i, v, context);
    }

    @Override
    public boolean readLong(short i, long j, ParseContext context) {
        if (columnContext != null) {
            return columnContext.readLong(i, j, context);
        }
        return super.readLong(i, j, context);
    }

    @Override
    public boolean readShort(short i, short j, ParseContext context) {
        if (columnContext != null) {
            return columnContext.readShort(i, j, context);
        }

        switch (i) {
            case 71:
                // Codes 1 to 9 map to the nine attachments in order, and any other code gives
                // TopLeft.
                this.attachment = Attachment.fromCode(j, Attachment.TopLeft);
                return true;

            case 72:
                // Codes 1, 3, 5 and 6 are recognised, with 6 also meaning ByStyle. Any other code
                // gives LeftToRight.
                this.drawingDirection = DrawingDirection.fromCode(j, DrawingDirection.LeftToRight);
                return true;

            case 73:
                this.lineSpacing = LineSpacing.Kind.fromCode(j, LineSpacing.Kind.AtLeast);
                return true;

            // Group 63 supplies the colour index part of the background colour that is being
            // collected.
            case 63:
                ColorUpdater updater = (ColorUpdater) context.getObject(this, "AC.MTEXT.BACKGROUDN.colorIndex");
                if (updater == null) {
                    updater = new ColorUpdater();
                    context.putObject(this, "AC.MTEXT.BACKGROUDN.colorIndex", updater);
                }
                updater.colorIndex = j;
                return true;
        }

        return super.readShort(i, j, context);
    }

    @Override
    public boolean readString(short i, String value, ParseContext context) {
        if (columnContext != null) {
            return columnContext.readString(i, value, context);
        }

        switch (i) {
            // Groups 1 and 3 are appended in arrival order, so "AB" followed by "C" gives "ABC".
            // The first piece replaces the initial null.
            case 1:
            case 3:
                if (this.text != null) {
                    this.text = this.text + value;
                } else {
                    this.text = value;
                }
                return true;

            case 7:
                // The name is trimmed before lookup, so trailing spaces in the file do not prevent
                // a match.
                this.style = getDrawing().lookupTextStyle(value.trim());
                return true;

            // Group 430 supplies the colour book name of the background colour.
            case 430:
                ColorUpdater updater = (ColorUpdater) context.getObject(this, "AC.MTEXT.BACKGROUDN.colorIndex");
                if (updater == null) {
                    updater = new ColorUpdater();
                    context.putObject(this, "AC.MTEXT.BACKGROUDN.colorIndex", updater);
                }
                updater.colorBookName = value;
                return true;
        }

        return super.readString(i, value, context);
    }

    @Override
    public void accept(EntityContextVisitor visitor, Object userData) {
        // Double dispatch: the visitor receives this entity typed as MText.
        visitor.visit(this, userData);
    }

    @Override
    public void accept(EntityVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Returns the insertion point
     */
    public Point3 getInsertionPoint() {
        return this.insertionPoint;
    }

    /**
     * Sets the insertion point
     * @param point the new point
     */
    public void setInsertionPoint(Point3 point) {
        // The event fires only when the point actually changes. The old value must be snapshotted
        // first because the stored point is changed in place.
        if (!Geometries.samePoint(point, this.insertionPoint)) {
            Point3Impl old = new Point3Impl(this.insertionPoint);
            // The stored point object stays the same, so anyone holding the result of
            // getInsertionPoint sees the new coordinates.
            this.insertionPoint.copyFrom(point);
            fireChange("AC.MTEXT.insertionPoint", old, point);
        }
    }

    /**
     * Returns the nominal text height of the MTEXT object
     */
    @Override
    public double getNominalHeight() {
        return this.nominalHeight;
    }

    /**
     * Sets the new nominal height
     * @param height the new height
     */
    public void setNominalHeight(double height) {
        // Exact comparison of doubles. Since NaN never equals itself, setting NaN fires an event
        // on every call.
        if (height != this.nominalHeight) {
            double oldHeight = this.nominalHeight;
            this.nominalHeight = height;
            fireChange("AC.MTEXT.nominalHeight", oldHeight, height);
        }
    }

    /**
     * Returns the reference rectangle width of the column
     */
    @Override
    public double getReferenceRectangleWidth() {
        return this.referenceRectangleWidth;
    }

    /**
     * Sets the reference rectangle width of the column
     * @param width the new width
     */
    public void setReferenceRectangleWidth(double width) {
        if (width != this.referenceRectangleWidth) {
            double oldWidth = this.referenceRectangleWidth;
            this.referenceRectangleWidth = width;
            fireChange("AC.MTEXT.referenceRectangleWidth", oldWidth, width);
        }
    }

    /**
     * Returns the reference rectangle height of the column
     */
    public double getReferenceRectangleHeight() {
        return this.referenceRectangleHeight;
    }

    /**
     * Sets the reference rectangle height of the column
     * @param height the new height
     */
    public void setReferenceRectangleHeight(double height) {
        if (height != this.referenceRectangleHeight) {
            double oldHeight = this.referenceRectangleHeight;
            this.referenceRectangleHeight = height;
            fireChange("AC.MTEXT.referenceRectangleHeight", oldHeight, height);
        }
    }

    /**
     * Returns the attachment point
     */
    @Override
    public Attachment getAttachment() {
        return this.attachment;
    }

    /**
     * Sets the attachment point
     * @param value the attachment point
     */
    public void setAttachment(Attachment value) {
        if (value != this.attachment) {
            Attachment oldValue = this.attachment;
            this.attachment = value;
            fireChange("AC.MTEXT.attachmentPosition", oldValue, value);
        }
    }

    /**
     * Returns the drawing direction
     */
    @Override
    public DrawingDirection getDrawingDirection() {
        return this.drawingDirection;
    }

    /**
     * Sets the drawing direction
     * @param value the drawing direction
     */
    public void setDrawingDirection(DrawingDirection value) {
        if (value != this.drawingDirection) {
            DrawingDirection oldValue = this.drawingDirection;
            this.drawingDirection = value;
            fireChange("AC.MTEXT.drawingDirection", oldValue, value);
        }
    }

    /**
     * Returns the colour of the text, which is the entity's own colour.
     */
    @Override
    public AciColor getColor() {
        // The colour comes from getEffectiveColor of the base entity and not from a field of this
        // class.
        return getEffectiveColor();
    }

    /**
     * Returns the stored text unchanged, which can still be null before validate runs.
     */
    public String getRawText() {
        return this.text;
    }

    /**
     * Returns the plain text including the field info if present
     * @return the plain text
     */
    @Override
    public String getPlainText() {
        // RT text replaces the raw text only when its stored checksum matches measureText of the
        // raw text. For example, raw text "AB" measures 65·1 + 66·2 = 197, so a stored 197 is
        // accepted. Without a match, or for the Unknown kind, the method falls through to the raw
        // text.
        if (getExtensionDictionary() != null || columnList != null) {
            final ParsedText parsed = findFieldInfo();
            if (parsed != null) {
                switch (parsed.getKind()) {
                    case MText:
                    case MText2008:
                        if (isApproximatelyEqual(parsed.getValue(), measureText(getText(), getDxfVersion()))) {
                            return parsed.getText();
                        }
                        break;

                    case FieldWorkaround:
                        // Workaround text was built by escapeText, and here its doubled
                        // backslashes are collapsed back to single ones.
                        return DOUBLE_BACKSLASH.matcher(parsed.getText()).replaceAll("\\\\");
                }
            }
        }
        return getRawText();
    }

    /**
     * Sets the MTEXT content
     * @param text the text to be set
     */
    public void setText(String text) {
        // The new text must not be null because equals is called on it. The old value may be null.
        if (!text.equals(this.text)) {
            String oldText = this.text;
            this.text = text;
            fireChange("AC.MTEXT.text", oldText, text);
        }
    }

    /**
     * Sets the text style for this object
     *
     * @param value the style to use
     */
    @Override
    public void setStyle(TextStyleRecord value) {
        // Compares by identity. The reference moves from the old style to the new one before the
        // event fires, so listeners see the reference counts already updated.
        if (value != this.style) {
            TextStyleRecord oldStyle = this.style;
            removeReference(oldStyle);
            this.style = value;
            addReference(value);
            fireChange("AC.STYLE", oldStyle, value);
        }
    }

    /**
     * Returns the x axis direction which is needed to scale the text. If not set, this method will return a default
     * value according to the angle in #getRotation().
     */
    public Vector3D getXAxisDirection() {
        // Without an explicit axis, a unit vector is built from the rotation, for example 90
        // degrees gives (0, 1, 0). A new vector is made on every call.
        if (xAxisDirection == null) {
            final Angle angle = getRotation();
            return new MutableVector3D(angle.getCos(), angle.getSin(), 0);
        }
        // Returns the stored vector itself, so changing it bypasses setXAxisDirection and its
        // change event.
        return xAxisDirection;
    }

    /**
     * Sets the x axis direction. Use {@code null} to reset to rotation angle.
     * @param value the x axis direction or {@code null} to reset
     */
    public void setXAxisDirection(Vector3D value) {
        // A non-null value is stored as a normalized copy, so passing (0, 3, 0) stores (0, 1, 0).
        // The event carries the stored copy rather than the argument, and null switches back to
        // the rotation-derived axis.
        if (!Geometries.samePoint((Coord3D) value, (Coord3D) this.xAxisDirection)) {
            MutableVector3D oldDirection = this.xAxisDirection;
            this.xAxisDirection = value == null ? null : new MutableVector3D(value);
            if (this.xAxisDirection != null) {
                this.xAxisDirection.normalize();
            }
            fireChange("AC.MTEXT.xAxisDirection", oldDirection, this.xAxisDirection);
        }
    }

    /**
     * Returns the rotation of the MTEXT object
     */
    public Angle getRotation() {
        return this.rotation;
    }

    /**
     * Sets the rotation of the MTEXT object.
     * @param value the angle
     */
    public void setRotation(Angle value) {
        // The value must not be null because equals is called on it.
        if (!value.equals(this.rotation)) {
            Angle oldRotation = this.rotation;
            this.rotation = value;
            fireChange("AC.MTEXT.rotationAngle", oldRotation, this.rotation);
        }
    }

    /**
     * Returns the horizontal text size
     */
    public double getHorizontalTextSize() {
        return this.horizontalTextSize;
    }

    /**
     * Stores the size directly and fires no change event.
     */
    public void setHorizontalTextSize(double size) {
        this.horizontalTextSize = size;
    }

    /**
     * Returns the vertical text size
     */
    public double getVerticalTextSize() {
        return this.verticalTextSize;
    }

    /**
     * Stores the size directly and fires no change event, like setHorizontalTextSize.
     */
    public void setVerticalTextSize(double size) {
        this.verticalTextSize = size;
    }

    /**
     * Returns the kind of line spacing used when spacing between text lines.
     */
    @Override
    public LineSpacing.Kind getLineSpacing() {
        return this.lineSpacing;
    }

    /**
     * Sets the new line spacing kind.
     * @param value the new kind
     */
    public void setLineSpacing(LineSpacing.Kind value) {
        if (value != this.lineSpacing) {
            final LineSpacing.Kind oldValue = this.lineSpacing;
            this.lineSpacing = value;
            fireChange("AC.MTEXT.lineSpacing", oldValue, value);
        }
    }

    /**
     * Returns the line spacing factor used when spacing between lines.
     */
    @Override
    public double getLineSpacingFactor() {
        return this.lineSpacingFactor;
    }

    /**
     * Sets the new line spacing factor. Its meaning depends on the line spacing kind or may not be used at all.
     * @param factor the new factor
     */
    public void setLineSpacingFactor(double factor) {
        if (factor != this.lineSpacingFactor) {
            final double oldFactor = this.lineSpacingFactor;
            this.lineSpacingFactor = factor;
            fireChange("AC.MTEXT.lineSpacingFactor", oldFactor, factor);
        }
    }

    /**
     * Never returns null: a fill is created on first call. Once created, collectProperties lists
     * it and getOverlays considers it, while writeDxf writes it only if its fill setting is not
     * empty.
     */
    public MTextBackgroundFill getBackground() {
        if (background == null) {
            background = new MTextBackgroundFill();
            if (isActive()) {
                background.addListener(createListener());
            }
        }
        return background;
    }

    public de.torrino.ac.db.context.ContextHolder<de.torrino.ac.db.context.MTextContextData> getColumnContext() {
        // Creating the context here has the same effect as beginReading: from then on every read*
        // call is forwarded to it. Calling this before or during reading therefore changes where
        // later groups go.
        if (columnContext == null) {
            columnContext = new de.torrino.ac.db.context.ContextHolder<>(getDrawing(), new de.torrino.ac.db.context.MTextContextData(this));
        }
        return columnContext;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Countable<Entity.ScaledValue<MTextEntity, FontHolder>> getEntityList() {
        // Returns null unless the entity is flagged invisible. Without a current scale, it returns
        // two entries only when both an extension dictionary and a layer link exist.
        if (!isFlaggedInvisible()) {
            return null;
        }

        final Scale scale = getCurrentScale();
        if (scale == null) {
            if (getExtensionDictionary() != null) {
                final DbRecord.LayerLink group = getLayer().getLayerLink();
                if (group != null) {
                    return Countable.of(new Entity.ScaledValue[] {
                            new Entity.ScaledValue(this, group.getLayer(), this),
                            new Entity.ScaledValue(this, group.getLayer(), group.getOwner(), group.getOwner(), getInsertionPoint(), this)
                    });
                }
            }
            return null;
        } else {
            // With a current scale, each scale context becomes one entry. Linked columns get one
            // extra leading entry built from the current scale's context, which is why the
            // capacity is one larger in that case.
            final ContextMap<Scale, MTextObjectContextDataClass> contexts = getColumnEntities();
            final List list;
            if (hasColumns()) {
                list = new ArrayList<>(contexts.size() + 1);
                final MTextObjectContextDataClass context = contexts.get(scale);
                // The column branch relies on a context existing for the current scale, because
                // ColumnWrapper reads data from it right away.
                assert context != null;
                list.add(new Entity.ScaledValue(this, new ColumnWrapper<>(this, context)));
            } else {
                list = new ArrayList<>(contexts.size());
            }
            // Each entry wraps that scale's own context data and is positioned at that context's
            // insertion point, relative to the current scale.
            Lists.transformInto(list, contexts.entries(), (Function<ContextMap.Entry, Entity.ScaledValue>) entry -> {
                final ColumnWrapper wrapper = new ColumnWrapper<>(this, (MTextObjectContextDataClass) entry.getValue());
                return new Entity.ScaledValue<>(this, (Scale) entry.getKey(), scale, wrapper.getInsertionPoint(), wrapper);
            });
            return Countable.fromCollection(list);
        }
    }

    @Override
    public Painter<MTextEntity> scaledView(Scale scale) {
        final Scale currentScale = getCurrentScale();
        // Only an invisible-flagged entity with a current scale draws from per-scale context data.
        // It returns null when that scale has no context and no columns are linked, and otherwise
        // leaves the work to the base class.
        if (isFlaggedInvisible() && currentScale != null) {
            final MTextObjectContextDataClass context = getColumnEntities().get(scale);
            if (context != null) {
                final ColumnWrapper<MTextEntity> wrapper = new ColumnWrapper<>(this, context);
                return new Painter<MTextEntity>() {
                    @Override
                    public void draw(Sink3D renderer, Transform transform) {
                        // A null selection means the painter draws nothing.
                        final ProtoText[] parts = TextLayout.getSelection(wrapper, null);
                        if (parts != null) {
                            // The caller's transform comes first, then the column placement, then
                            // the ratio between the requested scale and the current scale. For
                            // example, a ratio of 2 draws the parts twice as large.
                            final Transform combined = transform
                                    .combine(wrapper.getTransform(parts))
                                    .combine(Transform.of(scale.ratioTo(currentScale)));
                            for (ProtoText part : parts) {
                                part.draw(renderer, combined, ProtoText.DEFAULT_OPTIONS);
                            }
                        }
                    }
                };
            } else if (!hasColumns()) {
                return null;
            }
        }

        return super.scaledView(scale);
    }

    @Override
    public String getClassName() {
        // This is the same class name that readInt checks before accepting group 421.
        return "AcDbMText";
    }

    @Override
    public void collectChildren(PreparationListener listener) {
        super.collectChildren(listener);
        if (columnContext != null) {
            // The context data is refreshed from this entity's current fields before its children
            // are collected, so what gets collected reflects any edits made since reading.
            columnContext.getContextData().copyFrom(this);
            columnContext.collectChildren(listener);
        }
    }

    /**
     * COLUMNS_BEGIN and COLUMNS_END bracket the column groups that findColumns looks for inside
     * the ACAD extended data.
     */
    public static final Tag COLUMNS_BEGIN = new StringValue((short) 1000, "ACAD_MTEXT_COLUMNS_BEGIN");

    public static final Tag COLUMNS_END = new StringValue((short) 1000, "ACAD_MTEXT_COLUMNS_END");

    /**
     * findColumns requires this exact group as the first tag after COLUMNS_BEGIN, directly before
     * the column count.
     */
    public static final ShortValue COLUMN_COUNT_GROUP = new ShortValue((short) 1070, (short) 47);

    /** Marker (group 101) that opens the embedded column context data in DXF. */
    public static final Tag CONTEXT_DATA_START = new StringValue((short) 101, AbstractDbObject.embeddedMarker);

    @Override
    public void writeDxf(TrackingWriter tw) {
        // Writing only happens for drawings where isAcadVersion is true; otherwise an error is
        // logged and nothing is written. The group codes match the ones the read* overrides
        // accept, so a written entity can be read back.
        if (getDrawing().isAcadVersion()) {
            writeEntity(tw, true);
            tw.write(10, getInsertionPoint());
            tw.write(40, getNominalHeight());
            tw.write(41, getReferenceRectangleWidth());
            if (getDxfVersion().isAtLeast(DocumentVersion.WITH_REFERENCE_HEIGHT)) {
                tw.write(46, getReferenceRectangleHeight());
            }
            tw.write(71, getAttachment().getCode());
            tw.write(72, getDrawingDirection().getCode());
            // writeLongString emits the raw text using groups 1 and 3, which readString joins back
            // together in order.
            writeLongString(tw, 1, 3, getRawText());
            // Group 7 is left out for the standard style. A reader that starts from the standard
            // style, as createEmpty does, ends up with the same style.
            if (!style.isStandard()) {
                tw.write(7, style.getName());
            }
            tw.write(210, getUpwardDir(), Vector3D.Z_AXIS);
            // When no explicit axis is set, this writes the vector derived from rotation.
            tw.write(11, getXAxisDirection(), Vector3D.X_AXIS);
            tw.write(42, getHorizontalTextSize(), 0);
            tw.write(43, getVerticalTextSize(), 0);
            tw.write(50, getRotation(), 0);
            tw.write(73, getLineSpacing().getCode());
            tw.write(44, getLineSpacingFactor());

            // Fill groups are written only for a created fill whose setting is not empty. Colour
            // groups follow only when the UsesColor flag is set and a colour exists.
            if (background != null && !background.fillSetting.isEmpty()) {
                final MTextBackgroundFill bg = background;

                tw.write(90, bg.fillSetting);
                if (bg.fillSetting.contains(de.torrino.ac.database.MTextBackgroundFill.UsesColor)) {
                    final AciColor color = bg.getFill();
                    if (color != null) {
                        // Group 63 carries the index for the indexed, book and true colour types.
                        // True colour adds 421, a book colour adds 421 and 430, ByLayer writes 63
                        // as 256 and ByBlock writes 63 as 0.
                        switch (color.getColorType()) {
                            case IndexedColor:
                                tw.write(63, color.getShortIndex());
                                break;

                            case ColorBookColor:
                                tw.write(63, color.getShortIndex());
                                tw.writeInt(421, color.getTrueColor());
                                String bookName = color.getName();
                                assert bookName != null;
                                tw.write(430, bookName);
                                break;

                            case TrueColor:
                                tw.write(63, color.getShortIndex());
                                tw.writeInt(421, color.getTrueColor());
                                break;

                            case ByLayer:
                                tw.write(63, 256);
                                break;

                            case ByBlock:
                                tw.write(63, 0);
                                break;

                            case ByEntity:
                                Debug.warn("No color for MTEXT background fill!");
                                break;
                        }

                        // Groups 45 and 441 are written for every colour type, including ByEntity,
                        // which writes no 63 group.
                        tw.write(45, bg.fillBoxScale, 1);
                        tw.writeInt(441, color.getPacked(), 255);
                    }
                }
            }

            if (this.columnContext != null) {
                // The context data follows its start marker only in versions at least
                // WITH_COLUMNS. Older versions drop it with a warning.
                if (tw.getVersion().isAtLeast(DocumentVersion.WITH_COLUMNS)) {
                    CONTEXT_DATA_START.write(tw);
                    columnContext.writeTo(tw);
                } else {
                    Debug.warn("Column settings not written in version %0!", tw.getVersion());
                }
            }

            // Extended data is written last, after all entity and column groups.
            writeXData(tw);
        } else {
            Debug.error("Cannot write MTEXT to pre-R13 file!");
        }
    }

    @Override
    public void drawWith(Sink3D renderer, Transform transform, CompletionMode options, boolean isTransparent) {
        // Drawing ignores the completion mode and the transparency flag, and draws the runs built
        // by createFont without a font listener.
        createFont(null).drawTo(renderer, transform);
    }

    @Override
    public void collectProperties(Consumer consumer) {
        // Each property carries the group code or codes it comes from. Optional values, such as
        // the field text, the explicit axis and non-zero sizes, are listed only when present.
        super.collectProperties(consumer);
        consumer.accept(PropertyFactory.create("infMTEXTtext", text, 1, 3));
        final String fieldText = getFieldText();
        if (fieldText != null) {
            consumer.accept(PropertyFactory.create("infMTEXTextText", fieldText));
        }
        consumer.accept(PropertyFactory.create("infMTEXTstyle", style.getName(), style, 7));
        consumer.accept(PropertyFactory.create("infMTEXTinsertPoint", insertionPoint, 10));
        if (xAxisDirection != null) {
            consumer.accept(PropertyFactory.create("infMTEXTxAxisDir", xAxisDirection, 11));
        }
        consumer.accept(PropertyFactory.create("infMTEXTinitHeight", nominalHeight, new int[]{40}));
        consumer.accept(PropertyFactory.create("infMTEXTrefWidth", referenceRectangleWidth, new int[]{41}));
        consumer.accept(PropertyFactory.create("infMTEXTrefHeight", referenceRectangleHeight, new int[]{46}));
        consumer.accept(PropertyFactory.create("infMTEXTattach", attachment.getDisplayName(), new int[]{71}));
        consumer.accept(PropertyFactory.create("infMTEXTdrawDir", drawingDirection.getDisplayName(), new int[]{72}));
        if (horizontalTextSize != 0) {
            consumer.accept(PropertyFactory.create("infMTEXThorSize", horizontalTextSize, new int[]{42}));
        }
        if (verticalTextSize != 0) {
            consumer.accept(PropertyFactory.create("infMTEXTverSize", verticalTextSize, new int[]{43}));
        }
        consumer.accept(PropertyFactory.create("infMTEXTrotation", rotation, new int[]{50}));
        consumer.accept(PropertyFactory.create("infMTEXTspacing", lineSpacing.getDisplayName(), new int[]{73}));
        consumer.accept(PropertyFactory.create("infMTEXTspacingFactor", lineSpacingFactor, new int[]{44}));
        if (background != null) {
            background.collectProperties(consumer);
        }
        if (columnContext != null) {
            final de.torrino.ac.db.context.MTextContextData.ColumnInfo attributes = columnContext.getContextData().getColumnInfo();
            if (attributes != null) {
                attributes.collectProperties(consumer);
            }
        }

        // Used fonts
        final ProtoText[] parts = toProtoTexts((FontListener) null);
        if (parts != null) {
            // The TreeSet sorts and removes duplicates, so parts sharing one font file give a
            // single entry. The labels are numbered from 0 in sorted order.
            final Set<String> set = new TreeSet<>();
            for (ProtoText part : parts) {
                set.add(part.getFont().getFileName());
            }

            int index = 0;
            for (String fontName : set) {
                consumer.accept(PropertyFactory.create(Messages.format("infMTEXTfont", index++), fontName));
            }
        }
    }

    @Override
    public TextRuns createFont(FontListener font) {
        // Runs are built from this entity and getName, which is the text decoded with the
        // drawing's code page.
        return new TextRuns(this, getName(), font);
    }

    /**
     * RtKind records which dictionary key produced a ParsedText, or that the text came from the
     * field workaround.
     */
    public enum RtKind {
        /** Unknown kind of RT information. */
        Unknown,
        MText,
        MText2008,
        /** No RT information, but a field. */
        FieldWorkaround,
    }

    /**
     * Walks the extension dictionary entries in order. The first *_RT entry whose record has
     * group-1 text and a group-40 checksum wins, and the key then decides the kind, so
     * "ACAD_MTEXT_2008_RT" gives MText2008. Returns null when there is no dictionary or nothing
     * matches.
     */
    public ParsedText findFieldInfo() {
        final Dictionary dictionary = getExtensionDictionary();
        if (dictionary != null) {
            boolean hasField = false;
            for (Dictionary.Entry entry : dictionary.toEntryArray()) {
                final String key = entry.getName();
                if (key.startsWith("ACAD_MTEXT_") && key.endsWith("_RT")) {
                    final Handle handle = entry.getHandleObject();
                    if (handle != null) {
                        try {
                            // If the handle resolves to an object of another class, the
                            // ClassCastException is logged and the walk continues with the next
                            // entry.
                            final Camera record = Handle.findObject(handle, Camera.class);
                            if (record == null) {
                                Debug.warn("No XRECORD found for entry %s", key);
                            } else {
                                final StringBuilder builder = new StringBuilder();
                                boolean hasText = false;
                                Double checksum = null;
                                // Group-1 pieces are joined in order, and a later group 40
                                // overwrites an earlier one as the checksum.
                                for (Tag tag : record.getTags()) {
                                    switch (tag.getGroupCode()) {
                                        case 1:
                                            builder.append(tag.getString());
                                            hasText = true;
                                            break;
                                        case 40:
                                            checksum = tag.getDouble();
                                            break;
                                    }
                                }
                                // An entry with no text, or with text but no checksum, yields
                                // nothing here and the walk goes on.
                                if (hasText) {
                                    final String rtText = builder.toString();
                                    if (checksum != null) {
                                        final RtKind kind;
                                        switch (key) {
                                            case "ACAD_MTEXT_RT":
                                                kind = RtKind.MText;
                                                break;

                                            case "ACAD_MTEXT_2008_RT":
                                                kind = RtKind.MText2008;
                                                break;

                                            default:
                                                Debug.warn("Unknown MTEXT RT: %0", key);
                                                kind = RtKind.Unknown;
                                        }
                                        return new ParsedText(kind, rtText, checksum);
                                    }
                                }
                            }
                        } catch (ClassCastException x) {
                            Debug.error(x);
                        }
                    }
                } else if ("ACAD_FIELD".equals(key)) {
                    hasField = true;
                } else if (!DICT_SKIP_KEYS.contains(key)) {
                    Debug.warn("Check dictionary entry (need possible code modification): %0", key);
                }

                // Once an ACAD_FIELD entry is seen, hasField stays true, so the raw-text check
                // below runs after that entry and after every later one.
                if (hasField) {
                    String rawText = getText();
                    // Each backslash is inspected: \P, \\ and \U are skipped, and any other escape
                    // makes the whole escaped raw text the result. For example, a\Pb passes
                    // through, while a\Hb returns a\\Hb. A backslash in the last two positions
                    // reads as 0 and counts as another escape.
                    int index = rawText.indexOf('\\');
                    // At least one \ found and no opening brace escape in it
                    if (index >= 0 && !rawText.contains("{\\")) {
                        do {
                            final char next = index < rawText.length() - 2 ? rawText.charAt(index + 1) : 0;
                            if (next == 'P' || next == '\\' || next == 'U') {
                                index = rawText.indexOf('\\', index + 2);
                            } else {
                                return new ParsedText(RtKind.FieldWorkaround, escapeText(rawText), 0);
                            }
                        } while (index >= 0);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Walks the dictionary like findFieldInfo but returns the text itself. RT text is accepted
     * when it has no checksum, when the checksum matches the raw text, or, for version
     * WITH_DOUBLE_RT_CHECK only, when it matches the RT text itself.
     */
    public String getFieldText() {
        final Dictionary dictionary = getExtensionDictionary();
        if (dictionary != null) {
            boolean hasField = false;
            for (Dictionary.Entry entry : dictionary.toEntryArray()) {
                final String key = entry.getName();
                if (key.startsWith("ACAD_MTEXT_") && key.endsWith("_RT")) {
                    final Handle handle = entry.getHandleObject();
                    if (handle != null) {
                        try {
                            final Camera record = Handle.findObject(handle, Camera.class);
                            if (record == null) {
                                Debug.warn("No XRECORD found for entry %s", key);
                            } else {
                                final StringBuilder builder = new StringBuilder();
                                boolean hasText = false;
                                Double checksum = null;
                                for (Tag tag : record.getTags()) {
                                    switch (tag.getGroupCode()) {
                                        case 1:
                                            builder.append(tag.getString());
                                            hasText = true;
                                            break;
                                        case 40:
                                            checksum = tag.getDouble();
                                            break;
                                    }
                                }
                                if (hasText) {
                                    final String rtText = builder.toString();
                                    if (checksum == null) {
                                        return rtText;
                                    }
                                    final DocumentVersion version = getDxfVersion();
                                    // The raw text is measured with the same version-dependent
                                    // rule that getPlainText uses, so both methods accept the same
                                    // RT entries when a checksum is present.
                                    final double textChecksum = measureText(this.text, version);
                                    if (isApproximatelyEqual(checksum, textChecksum)) {
                                        return rtText;
                                    }
                                    if (DocumentVersion.WITH_DOUBLE_RT_CHECK.equals(version)) {
                                        final double rtChecksum = measureText(rtText, version);
                                        if (isApproximatelyEqual(checksum, rtChecksum)) {
                                            return rtText;
                                        }
                                    }
                                }
                            }
                        } catch (ClassCastException x) {
                            Debug.error(x);
                        }
                    }
                } else if ("ACAD_FIELD".equals(key)) {
                    hasField = true;
                } else if (!DICT_SKIP_KEYS.contains(key)) {
                    Debug.warn("Check dictionary entry (need possible code modification): %0", key);
                }

                if (hasField) {
                    String rawText = getText();
                    int index = rawText.indexOf('\\');
                    // At least one \ found and no opening brace escape in it
                    if (index >= 0 && !rawText.contains("{\\")) {
                        do {
                            final char next = index < rawText.length() - 2 ? rawText.charAt(index + 1) : 0;
                            if (next == 'P' || next == '\\' || next == 'U') {
                                index = rawText.indexOf('\\', index + 2);
                            } else {
                                // The field workaround returns the escaped raw text without
                                // unescaping it, unlike getPlainText.
                                return escapeText(rawText);
                            }
                        } while (index >= 0);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Resolves caret notation: ^J becomes character 10 (74 − 64), ^^ becomes ^, and ^a stays ^a
     * because 97 − 64 lies outside 0 to 31. A caret at the very end is dropped. With usesUnicode,
     * characters from 128 up become \U+XXXX, for example 233 becomes \U+00E9, while a character
     * after a caret is never converted.
     */
    private static String convertCarets(String s, boolean usesUnicode) {
        final int length = s.length();
        final StringBuilder builder = new StringBuilder(length);

        int afterCaret = 0;
        for (int index = 0; index < length; index++) {
            final char c = s.charAt(index);
            if (afterCaret == 0) {
                if (c == '^') {
                    afterCaret = 1;
                } else {
                    if (usesUnicode) {
                        if (c >= 128) {
                            builder.append(String.format("\\U+%04X", (int) c));
                        } else {
                            builder.append(c);
                        }
                    } else {
                        builder.append(c);
                    }
                }
            } else {
                afterCaret = 0;
                if (c == '^') {
                    builder.append(c);
                } else {
                    final int control = c - 64;
                    if (control >= 0 && control < 32) {
                        builder.append((char) control);
                    } else {
                        builder.append('^').append(c);
                    }
                }
            }
        }

        return builder.toString();
    }

    /**
     * Versions at least WITHOUT_CARET_UNICODE measure without the \U+ expansion. Older versions
     * expand non-ASCII characters first, which changes both the length and the sum.
     */
    static double measureText(String s, DocumentVersion version) {
        if (version.isAtLeast(DocumentVersion.WITHOUT_CARET_UNICODE)) {
            return measureWidthRaw(s);
        }
        return measureWidth(s);
    }

    static double measureWidth(String s) {
        return weightedSum(convertCarets(s, true));
    }

    static double measureWidthRaw(String s) {
        return weightedSum(convertCarets(s, false));
    }

    /**
     * Sums each character code times its 1-based position, so "AB" gives 65 + 132 = 197 and "BA"
     * gives 66 + 130 = 196. The position weight makes the sum depend on order.
     */
    private static double weightedSum(final String s) {
        final int length = s.length();
        double sum = 0;
        for (int index = 0; index < length; index++) {
            sum += (double) (s.charAt(index) * (index + 1));
        }
        return sum;
    }

    /**
     * Compares the difference relative to the geometric mean of the two magnitudes. For example,
     * 197 and 197.000001 differ by about 5e-9, which counts as equal. If exactly one value is zero
     * the division yields infinity and the result is false, and NaN also gives false.
     */
    static boolean isApproximatelyEqual(double d1, double d2) {
        if (d1 == d2) {
            return true;
        }
        return Math.abs((d1 - d2) / Math.sqrt(Math.abs(d1 * d2))) < 1E-8;
    }

    @Override
    public Transform getTransform(ProtoText[] sel) {
        // The selection is ignored: every part uses the entity's placement.
        return getPlacementTransform();
    }

    @Override
    public Collection<ShapeOverlay.Item> getOverlays(ProtoText[] sel) {
        // Returns an overlay only for a fill that uses colour, and none when Window is set without
        // TextFrame. The selection must not be null because it is iterated. With a box scale of
        // 1.5 and a height of 2.5, the border is 1.25 on each side, and the rectangle is at least
        // the reference width wide before the border is added.
        if (background == null) {
            return null;
        }

        if (background.fillSetting.contains(de.torrino.ac.database.MTextBackgroundFill.UsesColor)) {
            if (background.fillSetting.contains(de.torrino.ac.database.MTextBackgroundFill.Window) && ! background.fillSetting.contains(de.torrino.ac.database.MTextBackgroundFill.TextFrame)) {
                return null;
            }
            final Bounds3DBuilder bounds = new Bounds3DBuilder();
            for (ProtoText part : sel) {
                bounds.add(part.layout());
            }
            if (bounds.isValid()) {
                final double border = (background.fillBoxScale - 1) * this.nominalHeight;
                final Point3 min = bounds.getMin();
                final Point3 max = bounds.getMax();

                return Collections.singleton(new ShapeOverlay.Item(
                        new Rectangle2D.Double(min.getX() - border, min.getY() - border,
                                Math.max(max.getX() - min.getX(), getReferenceRectangleWidth()) + 2 * border,
                                max.getY() - min.getY() + 2 * border), Lists.orDefault(background.getFill(), AciColor.DEFAULT_COLOR),
                        !background.fillSetting.contains(de.torrino.ac.database.MTextBackgroundFill.TextFrame)));
            }
        }

        return null;
    }

    public Transform getPlacementTransform() {
        // Combines the x axis (explicit or derived from rotation), the upward direction and the
        // insertion point into one placement transform.
        return createTransform(getInsertionPoint(), getXAxisDirection(), getUpwardDir());
    }

    public static Transform createTransform(Point3 insertion, Vector3D xAxis, Vector3D upward) {
        return Transform.fromAxes(xAxis, upward, insertion);
    }

    @Override
    public EntityContextVisitor.EntityTypeName getVisitorType() {
        return EntityContextVisitor.MTEXT;
    }

    @Override
    public boolean validate(ParseContext q) {
        // Repairs run only for files whose version is not recognised as NO_REPAIR_NEEDED.
        if (!q.isRecognized(DocumentVersion.NO_REPAIR_NEEDED)) {
            Repairs.repair(this);
        }

        // Turning null into an empty string means that getText, setText and the field scans that
        // follow all see a string.
        if (this.text == null) {
            this.text = "";
        }

        if (this.columnContext != null) {
            // The context data is read first and then compared with the entity's fields.
            // Differences only produce warnings, and the entity's own fields stay as they are.
            columnContext.readObject(q);
            // Check whether data is consistent.
            final de.torrino.ac.db.context.MTextContextData contextData = columnContext.getContextData();
            if (contextData.getAttachment() != this.attachment) {
                Debug.warn("Difference for context data attachment position of %0", this);
            }
            // When no explicit axis was read, the comparison is made against null.
            if (!Geometries.samePoint((Coord3D) contextData.getXAxisDir(), (Coord3D) this.xAxisDirection)) {
                Debug.warn("Difference for context data X axis direction of %0", this);
            }
            if (!Geometries.samePoint(contextData.getInsertPoint(), this.insertionPoint)) {
                Debug.warn("Difference for context data insertion point of %0", this);
            }
            if (contextData.getRefWidth() != this.referenceRectangleWidth) {
                Debug.warn("Difference for context data reference rectangle width of %0", this);
            }
            if (contextData.getRefHeight() != this.referenceRectangleHeight) {
                Debug.warn("Difference for context data reference rectangle height of %0", this);
            }
            if (contextData.getHorSize() != this.horizontalTextSize) {
                Debug.warn("Difference for context data horizontal text size of %0", this);
            }
            if (contextData.getVerSize() != this.verticalTextSize) {
                Debug.warn("Difference for context data vertical text size of %0", this);
            }
        }
        return super.validate(q);
    }

    /**
     * Builds the column list from this entity's extended data and assigns the same list to every
     * column, this one included. The other columns' own extended data is not consulted here.
     */
    public void linkColumns() {
        MTextEntity.ColumnList columns = findColumns(this);
        if (columns != null) {
            for (Object column : columns) {
                ((MTextEntity) column).columnList = columns;
            }
        }
    }

    @Override
    public String getDxfName() {
        return "MTEXT";
    }

    /**
     * Tells whether this text is one of several linked columns.
     */
    public boolean hasColumns() {
        return columnList != null;
    }

    @Override
    public Transform getDisplayTransform() {
        return Transform.IDENTITY;
    }

    @Override
    public String getName() {
        final String s = getRawText();
        // Decodes the raw text with the drawing's code page, whereas getRawText and getText return
        // it undecoded.
        return TextUtils.decodeText(getDrawing().getCodePage(), s);
    }

    /**
     * Returns the same field as getRawText, which may be null before validate runs.
     */
    public String getText() {
        return text;
    }

    /**
     * Returns the text with its formatting codes, the same as {@link #getName()}.
     */
    @Override
    public String getFormattedText() {
        return getName();
    }

    @Override
    public TextStyleRecord getStyle() {
        return style;
    }

    @Override
    protected void onActivate() {
        super.onActivate();
        // The style reference is added before the listener is registered, matching onDeactivate,
        // which drops the listener first and the reference afterwards.
        addReference(this.style);

        if (isActive()) {
            getDrawing().getTables().getTextStyles().addListener(new CollectionListener<TextStyleRecord>() {
                @Override
                public void onItemRemoved(ObservableCollection<? extends TextStyleRecord> table, TextStyleRecord oldEntity) {
                    // When the current style is removed from the table, the entity falls back to
                    // the drawing's standard style through setStyle, so the references and the
                    // event stay consistent.
                    if (oldEntity == MTextEntity.this.style) {
                        MTextEntity.this.setStyle(MTextEntity.this.getDrawing().getStandardTextStyle());
                    }
                }

                @Override
                public void onItemReplaced(ObservableCollection<? extends TextStyleRecord> table, TextStyleRecord oldEntity, TextStyleRecord newEntity) {
                    if (oldEntity == MTextEntity.this.style) {
                        MTextEntity.this.setStyle(newEntity);
                    }
                }

                @Override
                public void onItemAdded(ObservableCollection<? extends TextStyleRecord> table, TextStyleRecord newEntity) {
                }

                @Override
                public Object getKey() {
                    // The key is this entity, the same object that onDeactivate passes to
                    // removeListener.
                    return MTextEntity.this;
                }
            });
            if (isActive()) {
                // The fill and the column info each get a listener from createListener only while
                // active. Fills created later get theirs in ensureBackground or getBackground.
                if (background != null) {
                    background.addListener(createListener());
                }
                if (columnContext != null) {
                    final de.torrino.ac.db.context.MTextContextData.ColumnInfo attributes = columnContext.getContextData().getColumnInfo();
                    if (attributes != null) {
                        attributes.addPropertyChangeListener(createListener());
                    }
                }
            }
        }
    }

    @Override
    protected void onDeactivate() {
        // Listeners are detached while still active, and the style reference is released before
        // the base class deactivates.
        if (isActive()) {
            getDrawing().getTables().getTextStyles().removeListener((Object) this);
            if (isActive()) {
                if (background != null) {
                    background.removeListener(createListener());
                }
                if (columnContext != null) {
                    final de.torrino.ac.db.context.MTextContextData.ColumnInfo attributes = columnContext.getContextData().getColumnInfo();
                    if (attributes != null) {
                        attributes.removePropertyChangeListener(createListener());
                    }
                }
            }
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
        // Adds the Text entity type to the base dependencies.
        return getDependencies().with(EntityType.Text);
    }

    /**
     * This method makes sure that the `symbols` (only \, {, }) will be prefixed by a backslash and % converted to %%%.
     *
     * @param original the original text containing any of the special characters
     * @return the same text but with AutoCAD compatible escape sequences
     */
    public static String escapeText(String original) {
        // Escapes braces and backslashes and triples percent signs, so "50% {a}" becomes "50%%%
        // \{a\}". The builder starts at twice the input length and grows if many percent signs
        // need more room.
        final StringCharacterIterator iterator = new StringCharacterIterator(original);
        final StringBuilder builder = new StringBuilder(2 * original.length());
        for (char c = iterator.first(); c != StringCharacterIterator.DONE; c = iterator.next()) {
            switch (c) {
                case '{':
                case '}':
                case '\\':
                    builder.append('\\').append(c);
                    break;

                case '%':
                    builder.append(c).append(c).append(c);
                    break;

                default:
                    builder.append(c);
            }
        }

        return builder.toString();
    }

    public ContextMap<Scale, MTextObjectContextDataClass> getColumnEntities() {
        // Returns only the scale contexts of the MTextObjectContextDataClass type. getEntityList
        // and scaledView look scales up in this map.
        return getScaleContexts(MTextObjectContextDataClass.class);
    }

    public static enum ColumnType {
        NoColumns("valMTEXTcolType_None"),
        StaticColumns("valMTEXTcolType_Static"),
        DynamicColumns("valMTEXTcolType_Dynamic");

        private final String displayName;

        ColumnType(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return Messages.getString(displayName);
        }


        /**
         * The code is used as an index into the declaration order, so 0 is NoColumns, 1 is
         * StaticColumns and 2 is DynamicColumns.
         */
        public static ColumnType fromCode(int code, ColumnType defaultType) {
            return ElementAccess.getOrDefault(cachedValues, code, defaultType);
        }

        private static final ColumnType[] cachedValues = values();

    }

    /**
     * An immutable view of the linked columns. It is never empty and never holds null, and
     * findColumns puts the entity whose extended data it was built from at position 0.
     */
    public static class ColumnList extends ListLike.Base {
        private final ListLike<MTextEntity> columns;

        ColumnList(MTextEntity... entities) {
            if (entities.length == 0) {
                throw new IllegalArgumentException("There has to be at least one column!");
            }
            columns = ListLike.of(entities);
            columns.forEach(entity -> {
                if (entity == null) {
                    throw new IllegalArgumentException("MTEXT arguments must not be null!");
                }
            });
        }

        @Override
        public int size() {
            return columns.size();
        }

        public MTextEntity getColumn(int index) {
            return columns.get(index);
        }

        @Override
        public Object get(int i) {
            return getColumn(i);
        }
    }

    /**
     * Reads the ACAD extended data between COLUMNS_BEGIN and COLUMNS_END. That section must hold
     * the count marker, a 1070 count and then count − 1 handle groups (1005) naming the other
     * MTEXT columns. For 3 columns the section is [1070:47, 1070:3, 1005, 1005], which is 4 tags.
     * Any mismatch logs an error and returns null.
     */
    public static ColumnList findColumns(MTextEntity mtext) {
        final EedGroup appData = mtext.findXData("ACAD");
        if (appData == null) {
            return null;
        } else {
            final ListLike<Tag> tags = ListLike.of(appData.getCodes(false));
            final int beginIndex = tags.findIndex((Predicate<Tag>) COLUMNS_BEGIN::equals);
            if (beginIndex < 0) {
                return null;
            }

            final int endIndex = tags.findIndex((Predicate<Tag>) COLUMNS_END::equals, beginIndex + 1);
            if (endIndex < 0) {
                Debug.error("Had EED start group %\u00df, but no end for EED of %1!", COLUMNS_BEGIN, mtext);
                return null;
            }
            final ListLike<Tag> columnTags = tags.subList(beginIndex + 1, endIndex);

            if (columnTags.size() < 2) {
                Debug.error("Not enough groups in EED %0 of %1", COLUMNS_BEGIN, mtext);
                return null;
            }
            final Tag countMarker = columnTags.get(0);
            if (!COLUMN_COUNT_GROUP.equals(countMarker)) {
                Debug.error("Not an 1070:47 group %2 for in EED %0 of %1.", COLUMNS_BEGIN, mtext, countMarker);
                return null;
            }
            final Tag countTag = columnTags.get(1);
            if (countTag.getGroupCode() != 1070) {
                Debug.error("Not an 1070 group for column count in EED %0 of %1.", COLUMNS_BEGIN, mtext);
                return null;
            }

            final int count = DoubleUtil.toInt(countTag.getShort());
            // A count of 0 or less can never match, because the section already holds at least 2
            // tags. A count of 1 gives a list holding only this entity.
            if (columnTags.size() != 2 + count - 1) {
                Debug.error("Unmatched number of columns in EED %0 of %1.", COLUMNS_BEGIN, mtext);
                return null;
            }
            final MTextEntity[] columns = new MTextEntity[count];
            columns[0] = mtext;
            final Drawing drawing = mtext.getDrawing();
            for (int index = 1; index < count; index++) {
                final Tag handleTag = columnTags.get(index + 1);
                if (handleTag.getGroupCode() != 1005) {
                    Debug.error("Not a handle group %2 in EED %0 of %1.", COLUMNS_BEGIN, mtext, handleTag);
                    return null;
                }

                // The handle string is parsed and looked up in the drawing. Both an unknown handle
                // and an object that is not an MTEXT abort the whole list.
                final Handle handle = drawing.getObject(Handle.parseHandle(handleTag.getValueString()));
                if (handle == null) {
                    Debug.error("Not a valid handle %2 in EED %0 of %1.", COLUMNS_BEGIN, mtext, handleTag);
                    return null;
                }

                final MTextEntity column = handle.getObject(MTextEntity.class);
                if (column == null) {
                    Debug.error("Not an MTEXT (%3) for handle %2 in EED %0 of %1.", COLUMNS_BEGIN, mtext, handle, handle.getOwner());
                    return null;
                }

                columns[index] = column;
            }
            return new ColumnList(columns);
        }
    }

    /**
     * The value is the checksum read from the record, or 0 for FieldWorkaround results.
     */
    public static class ParsedText {
        private final RtKind kind;
        private final String text;
        private final double value;

        public ParsedText(RtKind kind, String text, double value) {
            this.kind = kind;
            this.text = text;
            this.value = value;
        }

        public RtKind getKind() {
            return kind;
        }

        public String getText() {
            return text;
        }

        public double getValue() {
            return value;
        }
    }

    /**
     * A per-scale view of an entity: attachment, insertion point and x axis come from the context
     * data, and everything else is passed through to the entity. The transform combines the
     * context's position and axis with the entity's upward direction.
     */
    static class ColumnWrapper<T extends Entity<T> & MTextLike> implements MTextLike, FontHolder {
        private final T entity;
        private final de.torrino.ac.db.context.MTextContextData columnContext;

        ColumnWrapper(T entity, MTextObjectContextDataClass contextData) {
            // Unwraps the context data from the holder of the scale context.
            this(entity, contextData.getHolder().getData());
        }

        ColumnWrapper(T entity, de.torrino.ac.db.context.MTextContextData columnContext) {
            this.entity = entity;
            this.columnContext = columnContext;
        }

        @Override
        public TextRuns createFont(FontListener font) {
            return new TextRuns(this, getName(), font);
        }

        @Override
        public String getName() {
            return entity.getName();
        }

        /** Returns the text with its formatting codes, the same as {@link #getName()}. */
        @Override
        public String getFormattedText() {
            return getName();
        }

        @Override
        public TextStyleRecord getStyle() {
            return entity.getStyle();
        }

        @Override
        public double getReferenceRectangleWidth() {
            return entity.getReferenceRectangleWidth();
        }

        @Override
        public Attachment getAttachment() {
            return columnContext.getAttachment();
        }

        @Override
        public DrawingDirection getDrawingDirection() {
            return entity.getDrawingDirection();
        }

        @Override
        public AciColor getColor() {
            return entity.getColor();
        }

        @Override
        public String getPlainText() {
            return entity.getPlainText();
        }

        public Point3 getInsertionPoint() {
            return columnContext.getInsertPoint();
        }

        public Vector3D getXAxisDirection() {
            return columnContext.getXAxisDir();
        }

        @Override
        public Drawing getDrawing() {
            return entity.getDrawing();
        }

        @Override
        public double getNominalHeight() {
            return entity.getNominalHeight();
        }

        @Override
        public LineSpacing.Kind getLineSpacing() {
            return entity.getLineSpacing();
        }

        @Override
        public double getLineSpacingFactor() {
            return entity.getLineSpacingFactor();
        }

        @Override
        public Transform getTransform(ProtoText[] sel) {
            return createTransform(getInsertionPoint(), getXAxisDirection(), entity.getUpwardDir());
        }

        @Override
        public Collection<ShapeOverlay.Item> getOverlays(ProtoText[] sel) {
            return entity.getOverlays(sel);
        }
    }

    /**
     * Collects the background colour parts that arrive in separate groups: colorIndex starts at 0,
     * trueColor at Integer.MIN_VALUE and the book name at null. run builds one colour from
     * whatever was collected and stores it through setBackgroundColor, which fires an event only
     * if the fill already has listeners.
     */
    private class ColorUpdater implements Runnable {
        short colorIndex;
        int trueColor = Integer.MIN_VALUE;
        String colorBookName;
        int flags = 33554687;

        @Override
        public void run() {
            final AciColor color = AciColor.of(colorIndex, trueColor, flags, colorBookName);
            ensureBackground().setBackgroundColor(color);
        }
    }

    /**
     * The scale is the fraction of the width that gets shifted: Left 0, Center 0.5, Right 1. With
     * a width of 10, Attachment.horizontalOffset gives 0, −5 and −10.
     */
    public enum HorizontalAlignment {
        Left(0, TextLayout.Horizontal.Alignment.Left),
        Center(.5, TextLayout.Horizontal.Alignment.Center),
        Right(1, TextLayout.Horizontal.Alignment.Right);

        private final double scale;
        private final TextLayout.Horizontal.Alignment alignment;

        private HorizontalAlignment(double scale, TextLayout.Horizontal.Alignment alignment) {
            this.scale = scale;
            this.alignment = alignment;
        }

        public double getScale() {
            return scale;
        }

        public TextLayout.Horizontal.Alignment getAlignment() {
            return alignment;
        }

        private static final HorizontalAlignment[] cachedValues = HorizontalAlignment.values();
    }

    public enum VerticalAlignment {
        /**
         * Each constant picks the top, middle or bottom point of a bounding box.
         * Attachment.verticalOffset negates that point's y.
         */
        Top(BoundingBox::getTopPoint),
        Middle(BoundingBox::getMiddlePoint),
        Bottom(BoundingBox::getBottomPoint);

        private final ComposableFunction<PlanePoint, BoundingBox> locator;

        private VerticalAlignment(ComposableFunction<PlanePoint, BoundingBox> locator) {
            this.locator = locator;
        }

        public PlanePoint locate(BoundingBox box) {
            return locator.apply(box);
        }
    }

    /**
     * Codes 1 to 9 run row by row from top-left to bottom-right. fromCode indexes with code − 1,
     * so code 5 gives MiddleCenter.
     */
    public enum Attachment {
        TopLeft(1, "valATTACH_TOP_LEFT", HorizontalAlignment.Left, VerticalAlignment.Top),
        TopCenter(2, "valATTACH_TOP_CENTER", HorizontalAlignment.Center, VerticalAlignment.Top),
        TopRight(3, "valATTACH_TOP_RIGHT", HorizontalAlignment.Right, VerticalAlignment.Top),
        MiddleLeft(4, "valATTACH_MIDDLE_LEFT", HorizontalAlignment.Left, VerticalAlignment.Middle),
        MiddleCenter(5, "valATTACH_MIDDLE_CENTER", HorizontalAlignment.Center, VerticalAlignment.Middle),
        MiddleRight(6, "valATTACH_MIDDLE_RIGHT", HorizontalAlignment.Right, VerticalAlignment.Middle),
        BottomLeft(7, "valATTACH_BOTTOM_LEFT", HorizontalAlignment.Left, VerticalAlignment.Bottom),
        BottomCenter(8, "valATTACH_BOTTOM_CENTER", HorizontalAlignment.Center, VerticalAlignment.Bottom),
        BottomRight(9, "valATTACH_BOTTOM_RIGHT", HorizontalAlignment.Right, VerticalAlignment.Bottom);

        private final short code;
        private final String displayKey;
        private final HorizontalAlignment horizontal;
        private final VerticalAlignment vertical;

        private Attachment(int code, String displayKey, HorizontalAlignment horizontal, VerticalAlignment vertical) {
            this.code = (short) code;
            this.displayKey = displayKey;
            this.horizontal = horizontal;
            this.vertical = vertical;
        }

        public short getCode() {
            return code;
        }

        public String getDisplayName() {
            return Messages.getString(displayKey);
        }

        public TextLayout.Horizontal.Alignment getAlignmentKind() {
            return horizontal.getAlignment();
        }

        public double horizontalOffset(double width) {
            return -horizontal.getScale() * width;
        }

        public double verticalOffset(BoundingBox box) {
            // Moves the text so the chosen box point lands on y 0. A top point at y 4 gives −4.
            return -vertical.locate(box).getY();
        }

        public static Attachment fromCode(int code, Attachment defaultAttachment) {
            return ElementAccess.getOrDefault(cachedValues, code - 1, defaultAttachment);
        }

        private static final Attachment[] cachedValues = values();
    }

    /**
     * Only 1, 3 and 5 are written. The one-argument fromCode also accepts 6 as ByStyle and returns
     * null for anything else, which the two-argument form replaces with its default.
     */
    public static enum DrawingDirection {
        LeftToRight(1, "valDRAW_DIR_LEFT_TO_RIGHT"),
        TopToBottom(3, "valDRAW_DIR_TOP_TO_BOTTOM"),
        ByStyle(5, "valDRAW_DIR_BY_STYLE");

        private final short code;
        private final String displayKey;

        private DrawingDirection(int code, String displayKey) {
            this.code = (short) code;
            this.displayKey = displayKey;
        }

        public short getCode() {
            return this.code;
        }

        public String getDisplayName() {
            return Messages.getString(this.displayKey);
        }

        public static DrawingDirection fromCode(int code) {
            switch (code) {
                case 1:
                    return LeftToRight;
                case 3:
                    return TopToBottom;
                case 5:
                case 6:
                    // Value 6 is also treated as "by style"
                    return ByStyle;
                default:
                    return null;
            }
        }

        public static DrawingDirection fromCode(int code, DrawingDirection defaultDirection) {
            DrawingDirection direction = fromCode(code);
            return direction != null ? direction : defaultDirection;
        }
    }

    /**
     * Holds the fill setting, the box scale (starting at 1.5) and the colour. The setters fire
     * events only after a listener has been added; before that they just store the value.
     * Listeners are not copied by the copy constructor.
     */
    public static class MTextBackgroundFill implements PropertyCollector {
        private transient PropertyChangeSupport changeSupport;
        private Iterables<de.torrino.ac.database.MTextBackgroundFill> fillSetting = de.torrino.ac.database.MTextBackgroundFill.typeLookup;
        private double fillBoxScale = 1.5;
        private AciColor backgroundColor;

        MTextBackgroundFill() {
        }

        MTextBackgroundFill(MTextBackgroundFill other) {
            this.fillSetting = other.fillSetting;
            this.fillBoxScale = other.fillBoxScale;
            this.backgroundColor = other.backgroundColor;
        }

        public AciColor getFill() {
            return backgroundColor;
        }

        @Override
        public String toString() {
            return backgroundColor == null ? "<unset>" : backgroundColor.toString();
        }

        @Override
        public void collectProperties(Consumer<Property> sc) {
            sc.accept(PropertyFactory.create("infMTEXT_BGfillBoxScale", fillBoxScale, new int[]{45}));
            sc.accept(PropertyFactory.create("infMTEXT_BGfillSetting", fillSetting, new EnumBitMaskProvider<>(de.torrino.ac.database.MTextBackgroundFill.values(), fillSetting), 90));
            if (backgroundColor != null) {
                sc.accept(PropertyFactory.create("infMTEXT_BGbgcolor", backgroundColor));
            }
        }

        /**
         * The change support is created on the first listener, which is what makes the setters
         * start firing events.
         */
        public synchronized void addListener(PropertyChangeListener listener) {
            if (changeSupport == null) {
                changeSupport = new PropertyChangeSupport(this);
            }
            changeSupport.addPropertyChangeListener(listener);
        }

        public synchronized void removeListener(PropertyChangeListener listener) {
            if (changeSupport != null) {
                changeSupport.removePropertyChangeListener(listener);
            }
        }

        public void setFillSetting(Iterables<de.torrino.ac.database.MTextBackgroundFill> value) {
            if (changeSupport != null) {
                if (!value.equals(fillSetting)) {
                    Iterables oldSetting = fillSetting;
                    fillSetting = value;
                    changeSupport.firePropertyChange("AC.MTEXT.BACKGROUND.fillSetting", oldSetting, value);
                }
            } else {
                fillSetting = value;
            }
        }

        public void setFillBoxScale(double value) {
            if (changeSupport != null) {
                if (value != fillBoxScale) {
                    double oldScale = fillBoxScale;
                    fillBoxScale = value;
                    changeSupport.firePropertyChange("AC.MTEXT.BACKGROUND.fillBoxScale", oldScale, value);
                }
            } else {
                fillBoxScale = value;
            }
        }

        public void setBackgroundColor(AciColor value) {
            if (changeSupport != null) {
                // An event fires when exactly one of the two colours is null, or when both are
                // non-null and not equal.
                if (value == null ? backgroundColor != null : backgroundColor == null || !value.equals(backgroundColor)) {
                    AciColor oldColor = backgroundColor;
                    backgroundColor = value;
                    changeSupport.firePropertyChange("AC.MTEXT.BACKGROUDN.colorIndex", oldColor, value);
                }
            } else {
                backgroundColor = value;
            }
        }
    }
}
