package de.torrino.ac.database;

import de.torrino.cad.Drawing;
import de.torrino.cad.UnexpectedGroupException;
import de.torrino.ac.fonts.CadFont;
import de.torrino.i18n.Messages;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import unnamed.Affine2D;
import unnamed.Angle;
import unnamed.Angles;
import unnamed.Geometries;
import unnamed.Pair;
import unnamed.ParseContext;
import unnamed.PathBuilder;
import unnamed.Shapes;
import unnamed.PreparationListener;
import unnamed.ReaderNode;
import unnamed.ShxFont;
import unnamed.ShxShape;
import unnamed.TrackingWriter;
import unnamed.Transform;
import unnamed.TransformedShape;

/**
 * A line type table record.
 */
public class TextStyle extends FlaggedObject<TextStyle> implements LineTypeRef {
    private String description;
    private short alignment = 65;
    private double totalLength;
    private List<PatternElement> pattern;
    private boolean complexPattern;

    TextStyle(Drawing table) {
        this("Continuous", table);
    }

    TextStyle(String name, Drawing table) {
        super(name, table);
    }

    @Override
    protected void copyFrom(CopyTarget proto, DatabaseSession session) {
        super.copyFrom(proto, session);
        final TextStyle ls = (TextStyle) proto;
        description = ls.description;
        alignment = ls.alignment;
        totalLength = ls.totalLength;
        if (ls.pattern != null) {
            pattern = new ArrayList<PatternElement>(ls.pattern.size());
            for (PatternElement element : ls.pattern) {
                pattern.add(new PatternElement(element, session));
            }
        }
    }

    @Override
    protected void collectHandles(CopyTarget.CopyVisitor visitor) {
        super.collectHandles(visitor);
        if (pattern != null) {
            pattern.forEach(p -> p.addReferences(visitor));
        }
    }

    public TextStyle findIn(Drawing drawing) {
        return drawing.findLineType(getName());
    }

    protected TextStyle createInstance(Drawing drawing) {
        return new TextStyle(drawing);
    }

    @Override
    public boolean readString(final short groupCode, final String value, ParseContext env) {
        switch (groupCode) {
            case 3:
                description = value;
                return true;
            default:
                // Group codes the record does not handle go to the most recently added element
                // first, because element groups (74, 75, 46, 50, 44, 45, 9, 340) follow that
                // element's 49 in the stream. Only if the element declines does the base class get
                // the code.
                if ((pattern != null) && !pattern.isEmpty()) {
                    final PatternElement current = pattern.get(pattern.size() - 1);
                    return current.readString(groupCode, value, env) || super.readString(groupCode, value, env);
                }
                return super.readString(groupCode, value, env);
        }
    }

    @Override
    public boolean readShort(short groupCode, short value, ParseContext env) {
        switch (groupCode) {
            case 72:
                alignment = value;
                break;
            case 73:
                // Group 73 only presizes the list and is ignored when it is 0 or negative or a
                // list already exists. Elements are still added one by one by group 49.
                if ((pattern == null) && (value > 0)) {
                    pattern = new ArrayList<PatternElement>(value);
                }
                break;
            default:
                if ((pattern != null) && !pattern.isEmpty()) {
                    final PatternElement current = pattern.get(pattern.size() - 1);
                    return current.readShort(groupCode, value, env) || super.readShort(groupCode, value, env);
                }
                return super.readShort(groupCode, value, env);
        }
        return true;
    }

    @Override
    public boolean readDouble(final short groupCode, final double value, ParseContext env) {
        switch (groupCode) {
            case 40:
                totalLength = value;
                break;
            case 49:
                // If no 73 came first, a linked list is started here, so the pattern may be either
                // list type.
                if (pattern == null) {
                    pattern = new LinkedList<PatternElement>();
                }
                pattern.add(new PatternElement(value));
                break;
            default:
                if ((pattern != null) && !pattern.isEmpty()) {
                    final PatternElement current = pattern.get(pattern.size() - 1);
                    return current.readDouble(groupCode, value, env) || super.readDouble(groupCode, value, env);
                }
                return super.readDouble(groupCode, value, env);
        }
        return true;
    }

    @Override
    public boolean validate(final ParseContext env) {
        Debug.message("Finishing ltype %0: %1", new Object[]{getName(), description});
        // This runs before the length is recomputed, so it tests the group 40 value as read. A
        // stored 0 drops the pattern even if its elements have non-zero lengths.
        clearIfZeroLength();
        // Continuous, ByLayer and ByBlock never keep a pattern or length, whatever was read.
        if (isSpecial()) {
            pattern = null;
            complexPattern = false;
            totalLength = 0;
        } else {
            double length = 0;
            if (pattern != null) {
                for (PatternElement element : pattern) {
                    element.readObject(env);
                    // Lengths add up by magnitude, so negative entries count too. For example,
                    // 0.5, -0.25 and 0 sum to 0.75.
                    length += Math.abs(element.getLength());
                    // This flag is only ever set here. It becomes true as soon as one element
                    // carries more than the plain flags.
                    if (!element.getFlags().equals(PatternTypeFlags.flags)) {
                        complexPattern = true;
                    }
                }
                // The computed sum always replaces a differing stored length. A stored 1.0 with
                // elements 0.5 and -0.25 ends up as 0.75.
                if (length != totalLength) {
                    if (Math.abs(totalLength - length) / (length + totalLength) > 0.001) {
                    }
                    totalLength = length;
                }
            }
        }
        return super.validate(env);
    }

    @Override
    public boolean hasPattern() {
        return pattern != null;
    }

    /**
     * Returns whether this is the continuous line type.
     *
     * @return {@code true} if so.
     */
    public boolean isContinuous() {
        // Names are compared ignoring case, as in the other name tests.
        return "Continuous".equalsIgnoreCase(getName());
    }

    @Override
    public double getPatternLength() {
        return totalLength;
    }

    @Override
    public double[] getPattern() {
        // Without a pattern this returns null, not an empty array. The same holds for getShapes
        // and getElementList.
        if (pattern == null) return null;
        final double[] rc = new double[pattern.size()];
        int i = 0;
        for (PatternElement element : pattern) {
            rc[i++] = element.getLength();
        }
        return rc;
    }

    @Override
    public LineTypeRef.ShapeRef[] getShapes() {
        if (pattern == null) return null;
        final ShapeRef[] rc = new ShapeRef[pattern.size()];
        int i = 0;
        final DatabaseSession session = getDrawing().getCache();
        for (PatternElement element : pattern) {
            // Each entry is a new element whose text style is resolved in this record's session.
            rc[i++] = new PatternElement(element, session);
        }
        return rc;
    }

    public String getDescription() {
        return description;
    }

    public short getAlignment() {
        return alignment;
    }

    @Override
    public String getTypeName() {
        return "LTYPE";
    }

    @Override
    public String getClassName() {
        return "AcDbLinetypeTableRecord";
    }

    @Override
    public void collectChildren(final PreparationListener pl) {
        // This parses as (not ByBlock and not ByLayer) or Acad version. ByBlock and ByLayer
        // elements are skipped only for non-Acad drawings.
        if (!isByBlock() && !isLayerDependent() || getDrawing().isAcadVersion()) {
            if (pattern != null) {
                for (PatternElement element : pattern) {
                    element.collectChildren(pl);
                }
            }
        }
    }

    @Override
    public void writeDxf(final TrackingWriter t) {
        // For ByBlock and ByLayer in a non-Acad drawing, nothing at all is written for this
        // record.
        if (!isByBlock() && !isLayerDependent() || getDrawing().isAcadVersion()) {
            writeFields(t);
            t.write(3, getDescription());
            t.write(72, getAlignment());
            // The element count goes out before the length and the elements, matching the reading
            // side, where 73 presizes the list before the 49 groups arrive. The count is truncated
            // to a short.
            t.write(73, (short) (pattern == null ? 0 : pattern.size()));
            t.write(40, getPatternLength());
            if (pattern != null) {
                for (PatternElement element : pattern) {
                    element.writeTo(t);
                }
            }
            writeXData(t);
        }
    }

    /**
     * Sets the description for this line type.
     *
     * @param description The description to set.
     */
    public void setDescription(final String description) {
        // A null description throws here. A change event fires only when the value really changes.
        if (!description.equals(this.description)) {
            final String old = this.description;
            this.description = description;
            fireChange("AC.LTYPE.description", old, description);
        }
    }

    /**
     * Sets a new alignment.
     *
     * @param alignment The new alignment.
     */
    public void setAlignment(final short alignment) {
        // A change event fires only when the value differs.
        if (alignment != this.alignment) {
            final short old = this.alignment;
            this.alignment = alignment;
            fireChange("AC.LTYPE.alignment", old, alignment);
        }
    }

    /**
     * Returns a copy of the list of pattern elements.
     *
     * @return A copy of the list of pattern elements, or {@code null} if there is none.
     */
    public List<PatternElement> getElementList() {
        // Only the list is new. The elements are the same mutable objects, so their setters still
        // affect this record.
        if (pattern == null) return null;
        final List<PatternElement> rc = new ArrayList<PatternElement>(pattern.size());
        for (PatternElement e : pattern) {
            rc.add(e);
        }
        return rc;
    }

    /**
     * Sets the pattern for this line type.
     *
     * @param elements The new line style elements. If this parameter is {@code null}, this line style has no
     *                 pattern.
     */
    public void setPattern(final PatternElement... elements) {
        // Special names reject any change, including setting no pattern.
        if (isSpecial()) {
            throw new UnexpectedGroupException("Not allowed to set the pattern of a special line type!");
        }

        totalLength = 0;
        List<PatternElement> old = null;
        // The old list is only copied when someone listens, to save the copy otherwise.
        final boolean hasListeners = getChangeSupport().hasListeners("AC.LTYPE.pattern");
        if (elements == null) {
            if (pattern != null) {
                if (hasListeners) {
                    old = getElementList();
                }
                pattern = null;
            }
            pattern = null;
        } else {
            if (hasListeners) {
                old = getElementList();
            }
            pattern = new ArrayList<PatternElement>(elements.length);
            final DatabaseSession session = getDrawing().getCache();
            for (PatternElement element : elements) {
                pattern.add(new PatternElement(element, session));
                // The length is summed by magnitude. If all the given lengths are zero, the clear
                // below drops the new pattern again.
                totalLength += Math.abs(element.getLength());
            }
        }
        clearIfZeroLength();
        // With listeners, the old value is a fresh list or null, so this is a reference test. It
        // only suppresses the event when both old and new pattern are null.
        if (hasListeners && (old != pattern)) {
            fireChange("AC.LTYPE.pattern", old, getElementList());
        }
    }

    /**
     * Clears the pattern if the total length is zero.
     * Called from {@link #validate(ParseContext)} and
     * {@link #setPattern(PatternElement[])}.
     */
    private void clearIfZeroLength() {
        if (pattern != null) {
            if (totalLength == 0) {
                pattern = null;
            }
        }
    }

    /**
     * Checks if the given line type ref should be used as-is, or if it must be substituted
     * by a line type of the given layer.
     *
     * @param layer    The current layer.
     * @param byBlock The line type to be substituted {@code ByBlock} line types with,
     * typically the block header's line type.
     * @return An appropriate line type that may be the receiver, or any other line type that
     * better represents this one.
     */
    @Override
    public LineTypeRef resolve(final DbRecord layer, final LineTypeRef byBlock) {
        LineTypeRef current;
        // A ByBlock record takes the given block line type. If that result is ByLayer, it is then
        // followed to the layer as well.
        if (isByBlock()) {
            current = byBlock;
        } else {
            current = this;
        }
        if (current.isLayerDependent()) {
            // The layer's line type is not resolved further here.
            current = layer.getLineTypeOrDefault();
        }
        return current;
    }

    @Override
    protected TextStyle copyTo(DatabaseSession resolver, Drawing targetDrawing) {
        // A copy already made in this session is reused, so each record maps to at most one copy.
        TextStyle rc = resolver.lookup(this);
        if (rc == null) {
            rc = cloneInto(resolver);
            targetDrawing.addTableEntry(rc);
        }
        return rc;
    }

    @Override
    public void collectProperties(Consumer<Property> consumer) {
        super.collectProperties(consumer);
        consumer.accept(PropertyFactory.createCoded("infLTYPEdescription", description, new int[]{3}));
        consumer.accept(PropertyFactory.createCoded("infLTYPEcompleteLength", totalLength, new int[]{40}));

        if (pattern != null) {
            // Version-specific element details are only reported for Acad drawings.
            final boolean modern = getDrawing().isAcadVersion();
            int count = 0;
            for (PatternElement pe : pattern) {
                count++;
                // Elements are numbered from 1 in list order.
                pe.collectProperties(consumer, count, modern);
            }
        }
    }

    @Override
    public void accept(TableRecordVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean visit(TableRecordVisitor visitor) {
        return visitor.accepts(this);
    }

    /**
     * One element of the pattern of a line type.
     */
    public static class PatternElement implements ShapeRef, ReaderNode {
        /**
         * An element receives the groups after its 49 while it is the last element of its record.
         * Unknown codes return false so the record can try them.
         */
        private final double length;
        private Iterables<PatternTypeFlags> flags;
        private short shapeNumber;
        private TextStyleRecord textStyle;
        /**
         * Defaults give an unscaled, unrotated, unshifted element.
         */
        private double scale = 1;
        private Angle rotation;
        private double offsetX;
        private double offsetY;
        private String text;
        private TransformedShape<?> shape;

        /**
         * Creates a new pattern element.
         *
         * @param length The length of this element.
         */
        public PatternElement(final double length) {
            this.length = length;
            flags = PatternTypeFlags.flags;
            rotation = Angle.ZERO;
        }

        /**
         * Creates a pattern element from another one.
         *
         * @param toClone       The {@link TextStyle.PatternElement} to clone.
         * @param targetSession The session we want to clone into.
         */
        public PatternElement(final PatternElement toClone, final DatabaseSession targetSession) {
            length = toClone.length;
            // Flags, rotation, text and the already built shape are taken over as references, not
            // rebuilt.
            flags = toClone.flags;
            shapeNumber = toClone.shapeNumber;
            if (toClone.textStyle != null) {
                // The text style is looked up by handle in the target session, so the copy refers
                // to that session's style object.
                targetSession.copyReference(toClone.textStyle.getHandle(), DatabaseSession.CreateMode.SharedCreate, (h, r) -> {
                    textStyle = r.getObject(TextStyleRecord.class);
                });
            }
            scale = toClone.scale;
            rotation = toClone.rotation;
            offsetX = toClone.offsetX;
            offsetY = toClone.offsetY;
            text = toClone.text;
            shape = toClone.shape;
        }

        /**
         * Sets the flags for this element.
         *
         * @param flags The flags.
         */
        public void setFlags(Iterables<PatternTypeFlags> flags) {
            this.flags = flags;
        }

        /**
         * Sets the shape number, in case this element is an embedded shape.
         *
         * @param shapeNumber The shape number.
         */
        public void setShapeNumber(final short shapeNumber) {
            this.shapeNumber = shapeNumber;
        }

        /**
         * Sets the text style, in case this element is an embedded shape or text.
         *
         * @param textStyle The text style.
         */
        public void setTextStyle(final TextStyleRecord textStyle) {
            this.textStyle = textStyle;
            if (textStyle != null) {
                // A new style reloads glyphs at once from the style's drawing. A null style leaves
                // any built shape as it is.
                loadGlyphs(textStyle.getDrawing());
            }
        }

        /**
         * Sets the scale factor, in case this element is an embedded shape or text.
         *
         * @param scale The scale to set.
         */
        public void setScale(final double scale) {
            this.scale = scale;
        }

        /**
         * Sets the rotation in degree.
         *
         * @param rotation The rotation in degree.
         */
        public void setRotationDegrees(final double rotation) {
            setRotation(Angle.ofDegrees(rotation));
        }

        /**
         * Sets the rotation angle.
         *
         * @param rotation The rotation angle.
         */
        public void setRotation(final Angle rotation) {
            this.rotation = rotation;
        }

        /**
         * Sets the X offset.
         *
         * @param offsetX The X offset.
         */
        public void setOffsetX(final double offsetX) {
            this.offsetX = offsetX;
        }

        /**
         * Sets the Y offset.
         *
         * @param offsetY The Y offset.
         */
        public void setOffsetY(final double offsetY) {
            this.offsetY = offsetY;
        }

        /**
         * Sets the embedded text.
         *
         * @param text The embedded text.
         */
        public void setText(final String text) {
            this.text = text;
        }

        /**
         * Returns the length of this element.
         *
         * @return The length.
         */
        public double getLength() {
            return length;
        }

        /**
         * Returns the flags that specify what this element is.
         *
         * @return The flags.
         */
        public Iterables<PatternTypeFlags> getFlags() {
            return flags;
        }

        /**
         * Returns the shape number in case this element is an embedded shape.
         *
         * @return The shape number.
         */
        public short getShapeNumber() {
            return shapeNumber;
        }

        /**
         * Returns the text style used for the embedded text or shape.
         *
         * @return The text style.
         */
        public TextStyleRecord getTextStyle() {
            return textStyle;
        }

        /**
         * Returns the scale.
         * Meaningful if this element contains text or shape.
         *
         * @return The scale.
         */
        public double getScale() {
            return scale;
        }

        /**
         * Returns the rotation.
         * Meaningful if this element contains text or shape.
         *
         * @return The rotation.
         */
        public Angle getRotation() {
            return rotation;
        }

        /**
         * Returns the rotation.
         * Meaningful if this element contains text or shape.
         *
         * @param angles Angles to interpret the angle in.
         * @return The rotation in the given angle type.
         */
        public double getRotationIn(Angles angles) {
            return rotation.valueIn(angles);
        }

        /**
         * Returns the x offset.
         * Meaningful if this element contains text or shape.
         *
         * @return The x offset.
         */
        public double getOffsetX() {
            return offsetX;
        }

        /**
         * Returns the y offset.
         * Meaningful if this element contains text or shape.
         *
         * @return The y offset.
         */
        public double getOffsetY() {
            return offsetY;
        }

        /**
         * Returns the embedded text in case this element contains text.
         *
         * @return The embedded text.
         */
        public String getText() {
            return text;
        }

        /**
         * Returns the shape for this pattern element.
         *
         * @return The shape or {@code null} if this element has no shape.
         */
        @Override
        public TransformedShape<?> getShape() {
            return shape;
        }

        /**
         * Returns whether this element is a plain line, i.e. has only plain flags given
         * and no shape nor text.
         *
         * @return {@code true} if so.
         */
        public boolean isPlainLine() {
            // Scale, text and shape number are not tested. Only flags, rotation and offsets
            // decide.
            return getFlags().equals(PatternTypeFlags.flags) && rotation.equals(Angle.ZERO)
                    && (offsetX == 0) && (offsetY == 0);
        }

        @Override
        public boolean readDouble(short groupCode, double value, ParseContext env) {
            switch (groupCode) {
                case 44:
                    offsetX = value;
                    return true;
                case 45:
                    offsetY = value;
                    return true;
                case 46:
                    scale = value;
                    return true;
                case 50:
                    // Group 50 is read in radians.
                    rotation = Angle.ofRadians(value);
                    return true;
            }
            return false;
        }

        @Override
        public boolean readShort(short groupCode, short value, ParseContext env) {
            switch (groupCode) {
                case 74:
                    // Group 74 holds the element type bits.
                    flags = PatternTypeFlags.fromFlags(value);
                    return true;
                case 75:
                    shapeNumber = value;
                    return true;
            }
            return false;
        }

        @Override
        public boolean readInt(short groupCode, int value, ParseContext env) {
            return false;
        }

        @Override
        public boolean readLong(short groupCode, long value, ParseContext env) {
            return false;
        }

        @Override
        public boolean readString(short groupCode, String value, ParseContext env) {
            switch (groupCode) {
                case 9:
                    text = value;
                    return true;
                case 340: {
                    Long handle = Handle.parseHandle(value);
                    // A zero handle means no style but still counts as consumed. An unknown handle
                    // is filled in later through the deferred callback.
                    if (handle != 0) {
                        Handle h = env.findHandle(handle);
                        if (h != null) {
                            textStyle = h.getObject(TextStyleRecord.class);
                        } else {
                            env.addDeferred(handle, h2 -> textStyle = h2.getObject(TextStyleRecord.class));
                        }
                    }
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean readBytes(short groupCode, byte[] value, ParseContext env) {
            return false;
        }

        @Override
        public boolean readObject(final ParseContext env) {
            if (!isPlainLine()) {
                // Glyph loading is deferred because the text style may still be waiting on its
                // deferred handle lookup here.
                env.defer(() -> loadGlyphs(env.getDrawing()));
            }
            return true;
        }

        void loadGlyphs(final Drawing d) {
            // Embedded shapes need an SHX font. Any other font type only logs a warning and leaves
            // the shape unset.
            if (flags.contains(PatternTypeFlags.EmbeddedShape) && (textStyle != null)) {
                final String typeFace = textStyle.getFontName();
                final CadFont cadFont = d.findDefaultFont(typeFace);
                if (cadFont != null) {
                    if (cadFont instanceof ShxFont) {
                        final ShxShape glyph = ((ShxFont) cadFont).getGlyphByCode(Integer.valueOf(shapeNumber));
                        if (glyph != null) {
                            shape = new TransformedShape<>(glyph.getPath(false),
                                    buildTransform(), false);
                        } else {
                            Debug.warn("Didn't find shape with index %0 in font %1!", shapeNumber, typeFace);
                        }
                    } else if (cadFont.isFallback()) {
                        Debug.warn("Linetype %0 cannot be displayed correctly because it uses unknown font %1!", this, typeFace);
                    } else {
                            Debug.warn("Found non-SHX file for font %0!", typeFace);
                    }
                } else {
                    Debug.warn("Linetype %0 cannot be displayed correctly because it uses unknown font %1!", this, typeFace);
                }
            }
            // Text is rendered at height 1, and size comes from the transform. If both flags are
            // set, the text shape replaces the embedded shape.
            if (flags.contains(PatternTypeFlags.EmbeddedText)) {
                // Now render the text, and put this thing together!
                final TextEntity textEntity = new TextEntity(d);
                textEntity.setText(text == null
                              ? ""
                              : text);
                textEntity.setStyle(textStyle);
                textEntity.setHeight(1);
                final TextRuns textRuns = textEntity.createFont(null);
                if (textRuns.hasFragments()) {
                    ProtoText[] fragments = textRuns.getFragments();
                    if (fragments != null) {
                        boolean filled = false;
                        final PathBuilder path = Shapes.newPath();
                        for (ProtoText pt : fragments) {
                            final Pair<PathBuilder> sp = pt.buildShapes();
                            // A fragment with a non-empty path contributes that path and marks the
                            // result as filled. Otherwise its outline shape is appended.
                            if (!sp.first.isEmpty()) {
                                path.append(sp.first, false);
                                filled = true;
                            } else {
                                path.append(sp.second, false);
                            }
                        }
                        path.endPath();
                        shape = new TransformedShape<>(path,
                                buildTransform().concatenate(textRuns.getExtents()), filled);
                    }
                }
            }
        }

        @Override
        public void collectChildren(PreparationListener pl) {
        }

        /**
         * Write this pattern element to a file.
         *
         * @param t The writer.
         */
        public void writeTo(final TrackingWriter t) {
            t.write(49, getLength());
            // Non-Acad output carries only the length. Flags of 0 write none of the shape or text
            // groups.
            if (t.getVersion().isAcadVersion()) {
                final int patternTypeFlags = flags.getMask().toInt();
                t.write(74, patternTypeFlags);
                if (patternTypeFlags != 0) {
                    t.write(75, getShapeNumber());
                    t.write(340, getTextStyle(), false);
                    t.write(46, getScale());
                    t.write(50, getRotation());
                    t.write(44, getOffsetX());
                    t.write(45, getOffsetY());
                    if (flags.contains(PatternTypeFlags.EmbeddedText)) {
                        t.write(9, getText(), null);
                    }
                }
            }
        }

        void addReferences(CopyTarget.CopyVisitor visitor) {
            visitor.addObject(textStyle);
        }

        /**
         * Collects the properties of this pattern element.
         *
         * @param consumer    The consumer for the properties.
         * @param number      The 1-based number of this element.
         * @param acadVersion If {@code true}, consider version specific elements.
         */
        public void collectProperties(Consumer<Property> consumer, int number, final boolean acadVersion) {
            final Object[] fArg = {number};

            consumer.accept(PropertyFactory.createCoded("infLTYPEpatternLength", fArg, getLength(), new int[]{49}));

            if (acadVersion) {
                final StringBuilder buffer = new StringBuilder();
                // A simple element reports only its length and type.
                final boolean simpleType = flags.equals(PatternTypeFlags.flags);
                if (simpleType) {
                    buffer.append(Messages.get("valLTYPE_PATTERN_TYPE_SIMPLE"));
                } else {
                    if (flags.contains(PatternTypeFlags.EmbeddedShape)) {
                        buffer.append(Messages.get("valLTYPE_PATTERN_TYPE_EMBEDDED_SHAPE"));
                    }
                    if (flags.contains(PatternTypeFlags.EmbeddedText)) {
                        if (buffer.length() > 0) {
                            buffer.append(Messages.get("valFLAG_CONNECTOR"));
                        }
                        buffer.append(Messages.get("valLTYPE_PATTERN_TYPE_EMBEDDED_TEXT"));
                    }
                    if (flags.contains(PatternTypeFlags.AbsoluteRotation)) {
                        if (buffer.length() > 0) {
                            buffer.append(Messages.get("valFLAG_CONNECTOR"));
                        }
                        buffer.append(Messages.get("valLTYPE_PATTERN_TYPE_FLAG_ABSOLUTE_ROTATION"));
                    }
                }
                consumer.accept(PropertyFactory.createCoded("infLTYPEpatternType", fArg, buffer.toString(), new int[]{74}));
                if (!simpleType) {
                    consumer.accept(PropertyFactory.createCoded("infLTYPEpatternShapeNumber", fArg, shapeNumber, new int[]{75}));
                    if (textStyle != null) {
                        consumer.accept(PropertyFactory.createCoded("infLTYPEpatternStyle", fArg, textStyle, textStyle, new int[]{340}));
                    }
                    consumer.accept(PropertyFactory.createCoded("infLTYPEpatternScale", fArg, scale, new int[]{46}));
                    // Shown in degrees, although group 50 holds radians.
                    consumer.accept(PropertyFactory.createCoded("infLTYPEpatternRotation", fArg, getRotationIn(Angles.Degrees), new int[]{50}));
                    consumer.accept(PropertyFactory.createCoded("infLTYPEpatternOffsetX", fArg, getOffsetX(), new int[]{44}));
                    consumer.accept(PropertyFactory.createCoded("infLTYPEpatternOffsetY", fArg, getOffsetY(), new int[]{45}));
                    if (flags.contains(PatternTypeFlags.EmbeddedText)) {
                        String t = getText();
                        if (t == null) t = "";
                        consumer.accept(PropertyFactory.createCoded("infLTYPEpatternText", fArg, t, new int[]{9}));
                    }
                    // Reports whether a shape was actually built for the element.
                    consumer.accept(PropertyFactory.createFormattedBoolean("infLTYPEpatternLoadRepresentation", fArg, shape != null));
                }
            }
        }

        /**
         * Composed as translation, then rotation, then scale.
         */
        private Transform buildTransform() {
            return Geometries.translation(offsetX, offsetY, 0)
                    .concatenate(Geometries.rotation(getRotationIn(Angles.Radians)))
                    .concatenate(Geometries.scale(scale));
        }
    }

    /**
     * ByBlock always counts, ByLayer only on the zero layer.
     */
    public static boolean isSelfContained(TextStyle ls, DbRecord layer) {
        return ls.isByBlock() || (ls.isLayerDependent() && layer.isZeroLayer());
    }

    public static LineTypeRef resolve(LineTypeRef line, DbRecord layer, LineTypeRef byBlock) {
        return line.resolve(layer, byBlock);
    }

    /* --- NamedEntity overrides --- */

    /**
     * Checks whether the name of this line type clashes with an existing line type name.
     *
     * @return The kind of clash.
     */
    @Override
    public NamedEntity.ClashKind getClashKind() {
        // Any name the drawing's line type table reports as contained counts as a forbidden clash.
        return isClashingWith(getName()) ? NamedEntity.ClashKind.ForbiddenClash : NamedEntity.ClashKind.NoClash;
    }

    @Override
    public boolean isClashingWith(String name) {
        return getDrawing().getTables().getLineTypes().containsName(name);
    }

    /* convenience */

    /**
     * Returns whether this line type is layer dependent.
     *
     * @return {@code true} if this is a layer dependent line type.
     */
    @Override
    public boolean isLayerDependent() {
        return "ByLayer".equalsIgnoreCase(getName());
    }

    /**
     * Returns whether this is the line type that depends on the block of the receiving entity.
     *
     * @return {@code true} if so.
     */
    public boolean isByBlock() {
        return "ByBlock".equalsIgnoreCase(getName());
    }

    /**
     * Returns whether this is one of the line types that are treated specially.
     *
     * @return {@code true} if the line type is continuous, {@code ByBlock} or {@code ByLayer}.
     */
    public boolean isSpecial() {
        return isContinuous() || isLayerDependent() || isByBlock();
    }

    /**
     * Returns the 'effective' line type ref of this.
     * Will transform {@code ByLayer} or {@code ByBlock} to the real instance; wichever is more appropriate.
     *
     * @return The effective line type ref.
     */
    public LineTypeRef resolveEffective() {
        // ByLayer is checked before ByBlock. A record without a pattern, including Continuous,
        // maps to the shared continuous reference.
        if (isLayerDependent()) {
            return BY_LAYER;
        }
        if (isByBlock()) {
            return BY_BLOCK;
        }
        if (hasPattern()) {
            return this;
        }
        return CONTINUOUS_REF;
    }

    /**
     * Returns the category of this record.
     *
     * @return {@link Category#Substantial}
     */
    @Override
    public Category getCategory() {
        return Category.Substantial;
    }

    /**
     * Returns a list of objects that count as text.
     *
     * @return A list of text objects.
     */
    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return getDependencies().filter(EntityType.Text);
    }

    @Override
    protected TextStyle createEmpty(Drawing targetDrawing) {
        return createInstance(targetDrawing);
    }

    @Override
    public TextStyle createEntity(Drawing drawing) {
        return findIn(drawing);
    }
}
