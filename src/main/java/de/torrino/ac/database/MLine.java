/*
 * Models a multiline drawing entity: a run of segments, each with a start point and two
 * directions, drawn as several parallel lines whose offsets, line types and colors come from an
 * attached style. Group codes arrive through readShort, readDouble and readString. Codes the
 * entity does not handle itself go to the most recently started Segment and from there to its
 * latest SegmentElement, so the order of the input builds the nested lists. writeDxf and the
 * writeTo methods emit the same codes back in that order. buildGraphics turns segments and style
 * into MLineGraphic polylines for lines, caps, miters and fill, and drawWith renders them. Setters
 * fire property changes, and while isLoading() is true segments and their elements forward change
 * events to the entity's listener.
 */
package de.torrino.ac.database;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import de.torrino.ac.database.MLineStyle.MLineStyleElement;
import de.torrino.ac.database.MLineStyle.MLineStyleFlag;
import de.torrino.i18n.Messages;
import unnamed.ElementAccess;
import unnamed.Geometries;
import unnamed.ParseContext;
import unnamed.OrderedPair;
import unnamed.MutableVector3D;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.Point3Impl;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.TrackingWriter;
import unnamed.Vector3D;

public class MLine extends Entity<MLine> {
    /**
     * Stays null until set or resolved from handle code 340; buildGraphics returns no graphics
     * while it is null.
     */
    private MLineStyle style;
    /**
     * Multiplies each style element offset when buildGraphics places plain, undashed vertices.
     */
    private double scaleFactor = 1;
    private Justification justification = Justification.Center;
    /**
     * Starts out holding only HasVertices; code 71 replaces it with the flags decoded from the bit
     * value.
     */
    private de.torrino.util.Iterables<MLineFlags> flags = MLineFlags.DEFAULT;
    /**
     * Final and filled in place, by readDouble for codes 10/20/30 and by setStartPoint.
     */
    private final Point3D startPoint = new Point3D();
    /**
     * Read from code 73; buildGraphics draws nothing when it is zero and adds caps, miters and
     * fill only when it is above one.
     */
    private short lineCount;
    /**
     * Starts as a LinkedList, but code 72 and copyFrom replace it with an ArrayList; getSegments
     * and setSegments work on whichever list is current.
     */
    private List<Segment> segments = new LinkedList<>();

    MLine(de.torrino.cad.Drawing drawing) {
        super(drawing);
    }

    @Override
    protected void copyFrom(CopyTarget<?> source, DatabaseSession session) {
        super.copyFrom(source, session);
        final MLine o = (MLine) source;
        // The callback given to cloneIfNotNull may assign the style again once the clone exists,
        // so the field can change after this statement.
        this.style = cloneIfNotNull(o.style, session, DatabaseSession.CreateMode.SharedCreate, style -> this.style = style);
        this.scaleFactor = o.scaleFactor;
        this.justification = o.justification;
        this.flags = o.flags;
        this.startPoint.copyFrom((unnamed.Vector4Like) o.startPoint);
        this.lineCount = o.lineCount;
        // Each segment is copied with its elements, so editing the copy's segments never touches
        // the source entity's segments.
        this.segments = new ArrayList<>(o.segments.size());
        for (Segment segment : o.segments) {
            this.segments.add(new Segment(segment));
        }
    }

    @Override
    protected MLine createEmpty(de.torrino.cad.Drawing drawing) {
        return new MLine(drawing);
    }

    @Override
    protected boolean needsClassEntry(de.torrino.cad.DocumentVersion version) {
        return false;
    }

    // Code 70-79  MLine specific codes
    @Override
    public boolean readShort(short code, short value, ParseContext context) {
        switch (code) {
            case 70:
                // Values outside the enum's ordinals fall back to Top, not to the field's initial
                // Center.
                this.justification = Justification.valueOrDefault(value, Justification.Top);
                return true;
            case 71:
                this.flags = MLineFlags.ofBits(value);
                return true;
            case 72:
                // Code 72 carries the segment count, used only as the new list's capacity; the
                // segments themselves are appended later, one per code 11 in readDouble.
                this.segments = new ArrayList<>(value);
                return true;
            case 73:
                this.lineCount = value;
                return true;
            default:
                // Codes 74 and 75 (and any other unhandled short) go to the last segment; with no
                // segment yet, or when the segment rejects the code, the superclass gets it.
                return (this.segments != null && !this.segments.isEmpty() && this.segments.get(this.segments.size() - 1).parseShortCode(code, value))
                        || super.readShort(code, value, context);
        }
    }

    @Override
    public boolean readString(short code, String value, ParseContext context) {
        switch (code) {
            case 2:
                // style name, the style itself is resolved via code 340
                return true;
            case 340:
                // A zero handle leaves the style unchanged; otherwise the lookup is deferred to
                // the context, so the style stays null until the context runs the callback.
                final Long handle = Handle.parseHandle(value);
                if (handle != 0L) {
                    context.resolve(handle,
                            ref -> this.style = ref.getObject(MLineStyle.class));
                }
                return true;
            default:
                return super.readString(code, value, context);
        }
    }

    /**
     * Shared zero-length result that buildGraphics returns whenever there is nothing to display.
     */
    private static final MLineGraphic[] EMPTY_GRAPHICS = new MLineGraphic[0];

    @Override
    public boolean readDouble(short code, double value, ParseContext context) {
        switch (code) {
            case 10: case 20: case 30:
                // The group code selects which coordinate of the start point the value sets.
                writeDouble(this.startPoint, code, value);
                return true;
            case 40:
                this.scaleFactor = value;
                return true;
            case 11:
                // Code 11 opens a new segment and, with no break, falls through so that the same
                // value is parsed by the new segment as the X of its start point. Codes 21, 31, 12
                // to 33, 41 and 42 that follow all land in this segment.
                this.segments.add(new Segment());
            default:
                // Values the segment does not accept fall back to the superclass.
                return (this.segments != null && !this.segments.isEmpty()
                        && this.segments.get(
                                this.segments.size() - 1)
                        .parseDoubleCode(
                                code, value)
                )
                        || super.readDouble(code, value, context);
        }
    }

    @Override
    public String getDxfName() {
        return "MLINE";
    }

    @Override
    public void drawWith(Sink3D sink, Transform transform, de.torrino.cad.CompletionMode completionMode, boolean opt) {
        // Graphics are rebuilt on every draw, so changes to the style or segments show up on the
        // next call.
        final MLineGraphic[] graphics = buildGraphics();
        for (MLineGraphic g : graphics) {
            g.draw(sink, transform);
        }
    }

    @Override
    public String getClassName() {
        return "AcDbMLine";
    }

    @Override
    public void writeDxf(TrackingWriter writer) {
        // Drawings that are not AutoCAD versions get no output for this entity at all.
        if (!getDrawing().isAcadVersion()) {
            return;
        }
        writeEntity(writer, false);
        // An entity without a style writes an empty name and passes the null style to writeHandle.
        writer.writeString(2, this.style != null ? this.style.getName() : "");
        writer.writeHandle(340, this.style);
        writer.writeDouble(40, this.scaleFactor);
        writer.writeInt(70, this.justification.ordinal());
        writer.writeFlags(71, this.flags);
        // Code 72 is the segment count, matching its use as a capacity hint in readShort.
        writer.writeInt(72, this.segments != null ? this.segments.size() : 0);
        // Code 73 comes from the style's element count when a style is attached, else from the
        // segment count; the lineCount field itself is not written.
        if (this.style != null) {
            writer.writeInt(73, this.style.getElementCount());
        } else {
            writer.writeInt(73, this.segments != null ? this.segments.size() : 0);
        }
        // Start point and normal precede the segment blocks; each segment then writes codes 11 to
        // 13 followed by 74/41 and 75/42 per element, the order readDouble and readShort expect.
        writer.writePoint3(10, this.startPoint);
        writer.writeVector3(210, this.getUpwardDir());
        for (Segment s : segments) {
            s.writeTo(writer);
        }
    }

    @Override
    public void collectProperties(Consumer<Property> propertySink) {
        super.collectProperties(propertySink);
        // Joins the texts of the set flags; the trailing copy is trimmed after the last flag.
        final String flagListSeparator = Messages.getMessage("valFLAG_CONNECTOR");

        if (this.style != null) {
            propertySink.accept(PropertyFactory.createGroupedSingle("infMLINEstyleName", this.style.getName(), this.style, 2));
            propertySink.accept(PropertyFactory.createReference("infMLINEstyleHandle", this.style.getObject(), 340));
        }

        propertySink.accept(PropertyFactory.createCoded("infMLINEscaleFactor", this.scaleFactor, new int[] {40}));

        final String justificationText;
        // Center is shown with the NULL message key; any other constant uses its enum name.
        switch (this.justification) {
            case Top:
                justificationText = Messages.getMessage("valMLINE_JUSTIFICATION_TOP");
                break;
            case Center:
                justificationText = Messages.getMessage("valMLINE_JUSTIFICATION_NULL");
                break;
            case Bottom:
                justificationText = Messages.getMessage("valMLINE_JUSTIFICATION_BOTTOM");
                break;
            default:
                justificationText = this.justification.toString();
        }
        propertySink.accept(PropertyFactory.createCoded("infMLINEjustification", justificationText, new int[] {70}));

        StringBuilder flagText = new StringBuilder();
        if (this.flags.contains(MLineFlags.HasVertices))        flagText.append(Messages.getMessage("valMLINE_FLAG_HAS_VERTICES")).append(flagListSeparator);
        if (this.flags.contains(MLineFlags.Closed))               flagText.append(Messages.getMessage("valMLINE_FLAG_CLOSED")).append(flagListSeparator);
        if (this.flags.contains(MLineFlags.SuppressStartCaps))  flagText.append(Messages.getMessage("valMLINE_FLAG_SUPPRESS_START_CAPS")).append(flagListSeparator);
        if (this.flags.contains(MLineFlags.SuppressEndCaps))    flagText.append(Messages.getMessage("valMLINE_FLAG_SUPPRESS_END_CAPS")).append(flagListSeparator);
        // Two set flags yield text1 + sep + text2 + sep, and trimming one separator length leaves
        // text1 + sep + text2; with no flags set the text stays empty.
        if (flagText.length() > 0)  flagText.setLength(flagText.length() - flagListSeparator.length());

        propertySink.accept(PropertyFactory.createCoded("infMLINEflags", flagText.toString(), new int[] {71}));

        // Reports the size of the segment list, while code 73 below shows the stored lineCount,
        // which writeDxf does not use.
        propertySink.accept(PropertyFactory.createCoded("infMLINEnrSegments", this.segments != null ? this.segments.size() : 0, new int[] {72}));
        propertySink.accept(PropertyFactory.createCoded("infMLINEnrElements", this.lineCount, new int[] {73}));
        propertySink.accept(PropertyFactory.createElementCoded("infMLINEstartPoint", this.startPoint,  10));
    }

    @Override
    public EntityContextVisitor.EntityTypeName getVisitorType() {
        return EntityContextVisitor.MLINE;
    }

    @Override
    public boolean validate(ParseContext context) {
        return super.validate(context);
    }

    @Override
    public <S> void accept(EntityContextVisitor<S> visitor, S env) {
        visitor.visit(this, env);
    }

    @Override public void accept(EntityVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Sets the style as used in {@link #buildGraphics()}
     * @param style the style
     */
    public void setStyle(MLineStyle style) {
        // Compares by identity, so only assigning a different instance fires a change.
        if (style != this.style) {
            final MLineStyle old = this.style;
            this.style = style;
            fireChange("AC.MLINESTLYE", old, style);
        }
    }

    /**
     * Sets the scale factor
     * @param scaleFactor the scale factor
     */
    public void setScaleFactor(double scaleFactor) {
        // Exact double comparison; any difference, however small, fires a change.
        if (scaleFactor != this.scaleFactor) {
            final double old = this.scaleFactor;
            this.scaleFactor = scaleFactor;
            fireChange("AC.MLINE.scaleFactor", old, scaleFactor);
        }
    }

    /**
     * Sets the justification used in {@link #buildGraphics()}
     * @param justification the justification
     */
    public void setJustification(Justification justification) {
        if (justification != this.justification) {
            final Justification old = this.justification;
            this.justification = justification;
            fireChange("AC.MLINE.justification", old, justification);
        }
    }

    /**
     * Sets the flags used in {@link #buildGraphics()}
     * @param flags the flags
     */
    public void setFlags(de.torrino.util.Iterables<MLineFlags> flags) {
        // The new flags must not be null, since equals is called on them.
        if (!flags.equals(this.flags)) {
            final de.torrino.util.Iterables<MLineFlags> old = this.flags;
            this.flags = flags;
            fireChange("AC.MLINE.flags", old, flags);
        }
    }

    /**
     * Sets the start point used in {@link #buildGraphics()}
     * @param startPoint the start point
     */
    public void setStartPoint(Point3 startPoint) {
        if (!Geometries.equalPoints(startPoint, this.startPoint)) {
            // The old value is copied first because the field is set in place; otherwise the
            // event's old value would already show the new coordinates.
            final Point3Impl old = new Point3Impl(this.startPoint);
            this.startPoint.set(startPoint);
            fireChange("AC.MLINE.startPoint", old, startPoint);
        }
    }

    /**
     * Gets an immutable list of segments
     * @return the list of segments
     */
    public List<Segment> getSegments() { return Collections.unmodifiableList(segments); }

    /**
     * Sets the segments used in {@link #buildGraphics()}. The parameters are
     * copied.
     * @param segments the segments
     */
    public void setSegments(Collection<Segment> segments) {
        // Segment listeners are moved only while isLoading() is true, matching onActivate
        // and onDeactivate.
        final boolean isLoading = isLoading();
        // Read once so that removing and re-adding listeners below use the same decision.
        if (isLoading) {
            // Remove existing listeners
            for (Segment s : this.segments) {
                s.removeListener(createListener());
            }
        }
        // The old list is copied only when someone listens for segment changes, sparing the copy
        // otherwise.
        final boolean doFire = getChangeSupport().hasListeners("AC.MLINE.segments");
        final ArrayList<Segment> oldSegments = doFire ? new ArrayList<>(this.segments) : null;
        this.segments.clear();
        for (Segment copy : segments) {
            // Each caller segment is copied, so later edits to the caller's instances do not reach
            // this entity.
            final Segment segment = new Segment(copy);
            this.segments.add(segment);
            if (isLoading) {
                segment.addListener(createListener());
            }
        }
        if (doFire) {
            // The new value is an unmodifiable view of the live list, not a snapshot.
            fireChange("AC.MLINE.segments", oldSegments, getSegments());
        }
    }

    /**
     * Unlike the other setters, this one fires no change event.
     */
    public void setLineCount(short lineCount) {
        this.lineCount = lineCount;
    }

    /**
     * Calculates the polylines which display this MLine.
     *
     * <p>The colors are resolved at the time of the call, later changes to
     * the elements of the underlying style are not reflected in the result.
     *
     * @return the graphics, an empty array if there is nothing to display
     */
    public MLineGraphic[] buildGraphics() {
        // Nothing is drawn without lines, without segments or without a style.
        if (this.lineCount == 0 || this.segments.isEmpty() || this.style == null) {
            return EMPTY_GRAPHICS;
        }

        // Indexes into this array also index the per-line vertex lists below, so line i always
        // uses style element i.
        final MLineStyleElement[] styleElements = this.style.getSortedElements();
        if (styleElements == null) {
            return EMPTY_GRAPHICS;
        }

        // per style element: the vertices, each with a flag whether a dash ends there
        @SuppressWarnings("unchecked")
        List<OrderedPair<Point3, Boolean>>[] polyLines = new List[styleElements.length];
        // per style element: one vertex per segment, used for caps, miters and filling
        @SuppressWarnings("unchecked")
        List<Point3D>[] rawPolyLines = new List[styleElements.length];
        // Shifts every offset by the last element's offset, so the last line sits at distance 0
        // from each segment's start point. With offsets 0.5, 0 and -0.5 and scale 2, offset is 0.5
        // and p becomes 2, 1 and 0.
        final int numPolys = styleElements.length - 1;
        final double offset = -styleElements[numPolys].getOffset();
        for (Segment segment : this.segments) {
            final List<Segment.SegmentElement> segmentElements = segment.getElements();
            // A copy, so translating it never changes the segment's own start point.
            Point3D startPoint = new Point3D(segment.getStartPoint());
            final MutableVector3D dir2 = new MutableVector3D(segment.getEndDirection());
            final MutableVector3D dir1 = new MutableVector3D(segment.getStartDirection());
            // For every style element, each segment adds exactly one raw vertex (used for caps,
            // miters and fill) and one or more drawn vertices.
            for (int line = 0; line < styleElements.length; ++line) {
                if (polyLines[line] == null) {
                    polyLines[line] = new LinkedList<>();
                    rawPolyLines[line] = new ArrayList<>(this.segments.size());
                }
                final double p = (styleElements[line].getOffset() + offset) * this.scaleFactor;
                // The plain branch is taken when the segment has no element at this index or that
                // element has no dash lengths.
                if (segmentElements.size() <= line || segmentElements.get(line).getDashLengths().isEmpty()) {
                    // A zero start or end direction makes the whole call return no graphics, not
                    // just this line.
                    if (!dir2.isNonZero() || !dir1.isNonZero()) {
                        // this should clearly not occur...
                        return EMPTY_GRAPHICS;
                    }
                    // Vector built from both directions whose dot product with dir2 gives the
                    // divisor for the offset along dir2.
                    final MutableVector3D w = dir2.cross(dir1).cross(dir1);
                    // Parallel directions give a zero w, and a zero dot product is replaced as
                    // well, so the divisor never becomes 0. With dir1 = (1,0,0) and dir2 =
                    // (0,1,0), w = (0,-1,0) and cr = 1, so the vertex is moved p straight along
                    // dir2.
                    double cr = (w.isNonZero()) ? Math.abs(w.dot(dir2)) : 1;
                    if (cr == 0) {
                        cr = 1;
                    }
                    Point3D target = startPoint.getTranslated(dir2.scaledBy(p / cr));
                    polyLines[line].add(new OrderedPair<>(target, false));
                    rawPolyLines[line].add(target);
                } else {
                    // The dashed branch uses neither p nor the scale factor; the first dash length
                    // is the offset along dir2 from the segment's start point.
                    final List<Double> dashLengths = segmentElements.get(line).getDashLengths();
                    Point3D p0 = startPoint.getTranslated(dir2.scaledBy(dashLengths.get(0)));
                    rawPolyLines[line].add(p0);
                    if (dashLengths.size() > 1) {
                        // Each further vertex is measured from p0 along dir1, not from the
                        // previous vertex, and even indexes end the current polyline. For lengths
                        // [0, 2, 3] the raw vertex is the start point, then vertices at +2 (no
                        // break) and +3 (break) along dir1 are added.
                        for (int dash = 1; dash < dashLengths.size(); ++dash) {
                            Point3D p1 = p0.getTranslated(dir1.scaledBy(dashLengths.get(dash)));
                            polyLines[line].add(new OrderedPair<>(p1, (dash % 2) == 0));
                        }
                    } else {
                        // A single dash length adds just the offset point, with no break.
                        polyLines[line].add(new OrderedPair<>(p0, false));
                    }
                }
            }
        }

        // Build graphics...
        final List<MLineGraphic> result = new LinkedList<>();
        final boolean isClosed = this.flags.contains(MLineFlags.Closed);
        final TextStyle continuousLineType = getDrawing().getContinuousLineType();
        // Each style element resolves its color against the entity's effective color, once per
        // call; later style changes are not seen.
        final AciColor parentColor = this.getEffectiveColor();
        for (int poly = 0; poly < polyLines.length; ++poly) {
            final AciColor color = styleElements[poly].resolveColor(parentColor);
            // Create polyline or polylines
            PolylinePath current = null;
            boolean breakAtEnd = false;
            for (OrderedPair<Point3, Boolean> pointEntry : polyLines[poly]) {
                if (current == null) {
                    current = new PolylinePath(getUpwardDir());
                    result.add(new MLineGraphic(current, styleElements[poly].getLineType(), color));
                }
                current.addVertex(pointEntry.first);
                if (pointEntry.second) {
                    current = null;
                    breakAtEnd = true;
                }
            }
            // A closed multiline closes an unbroken polyline in place, while a broken one gets its
            // first vertex appended. If the last vertex carried a break, current is null and
            // nothing is added.
            if (isClosed && current != null) {
                if (!breakAtEnd) {
                    current.close();
                } else {
                    current.addVertex(polyLines[poly].get(0).first);
                }
            }
        }

        // Create polyline caps
        if (this.lineCount > 1) {
            final int numPoints = rawPolyLines[0].size() - 1;
            PolylinePath firstCap = null;
            PolylinePath lastCap = null;
            final List<Point3D> rawPoly0 = rawPolyLines[0];
            // The outer edges used for caps, miters and fill are the first and the last style
            // element.
            final List<Point3D> rawPolyN = rawPolyLines[numPolys];
            final de.torrino.util.Iterables<MLineStyleFlag> styleFlags = this.style.getFlags();
            if (!this.flags.contains(MLineFlags.SuppressStartCaps)) {
                if (styleFlags.contains(MLineStyleFlag.StartCapSquare)) {
                    final AciColor color = styleElements[0].resolveColor(parentColor);
                    // Square start cap: a straight line across the start vertices of both outer
                    // edges, drawn with the drawing's continuous line type and element 0's color.
                    PolylinePath l = new PolylinePath(2);
                    l.addVertex(rawPoly0.get(0));
                    l.addVertex(rawPolyN.get(0));
                    result.add(new MLineGraphic(l, continuousLineType, color));
                }
                if (styleFlags.contains(MLineStyleFlag.StartCapRound)) {
                    final AciColor color = styleElements[0].resolveColor(parentColor);
                    // Kept in firstCap so that the fill below can include the arc in its boundary.
                    firstCap = roundCapArc(rawPoly0.get(0), rawPolyN.get(0), this.segments.get(0).getStartDirection());
                    if (firstCap != null) {
                        result.add(new MLineGraphic(firstCap, continuousLineType, color));
                    }
                }
                if (styleFlags.contains(MLineStyleFlag.StartCapInnerArcs)) {
                    final AciColor color = styleElements[0].resolveColor(parentColor);
                    for (int line = 1; line < rawPolyLines.length / 2; ++line) {
                        final PolylinePath l = roundCapArc(rawPolyLines[line].get(0), rawPolyLines[numPolys - line].get(0), this.segments.get(0).getStartDirection());
                        if (l != null) {
                            result.add(new MLineGraphic(l, continuousLineType, color));
                        }
                    }
                }
            }
            if (!this.flags.contains(MLineFlags.SuppressEndCaps)) {
                if (styleFlags.contains(MLineStyleFlag.EndCapSquare)) {
                    final AciColor color = styleElements[0].resolveColor(parentColor);
                    PolylinePath l = new PolylinePath(2);
                    // Same as the start cap, using the last raw vertex of each outer edge.
                    l.addVertex(rawPoly0.get(numPoints));
                    l.addVertex(rawPolyN.get(numPoints));
                    result.add(new MLineGraphic(l, continuousLineType, color));
                }
                if (styleFlags.contains(MLineStyleFlag.EndCapRound)) {
                    final AciColor color = styleElements[0].resolveColor(parentColor);
                    // The end cap bulges opposite to the start direction of the last segment.
                    lastCap = roundCapArc(rawPoly0.get(numPoints), rawPolyN.get(numPoints), this.segments.get(this.segments.size() - 1).getStartDirection().scale(-1));
                    if (lastCap != null) {
                        result.add(new MLineGraphic(lastCap, continuousLineType, color));
                    }
                }
                if (styleFlags.contains(MLineStyleFlag.EndCapInnerArcs)) {
                    final AciColor color = styleElements[0].resolveColor(parentColor);
                    for (int line = 1; line < rawPolyLines.length / 2; ++line) {
                        // End arcs are bent with the reversed start direction of the last segment,
                        // like the round end cap.
                        final PolylinePath l = roundCapArc(rawPolyLines[line].get(numPoints), rawPolyLines[numPolys - line].get(numPoints), this.segments.get(this.segments.size() - 1).getStartDirection().scale(-1));
                        if (l != null) {
                            result.add(new MLineGraphic(l, continuousLineType, color));
                        }
                    }
                }
            }

            if (styleFlags.contains(MLineStyleFlag.DisplayMiters)) {
                final AciColor color = styleElements[0].resolveColor(parentColor);
                // Miters join the two outer edges at the interior segment vertices only, so a
                // single-segment multiline gets none.
                for (int mid = 1; mid < numPoints; ++mid) {
                    PolylinePath l = new PolylinePath(2);
                    l.addVertex(rawPoly0.get(mid));
                    l.addVertex(rawPolyN.get(mid));
                    result.add(new MLineGraphic(l, continuousLineType, color));
                }
            }

            // Fill the regions
            if (styleFlags.contains(MLineStyleFlag.Filled)) {
                // Room for both edges plus the cap arc vertices.
                final PolylinePath boundary = new PolylinePath(2 * rawPoly0.size() + 100);
                // Line 0
                for (Point3D p : rawPoly0) {
                    boundary.addVertex(p);
                }
                // end cap
                if (lastCap != null) {
                    for (Point3 p : lastCap.getVertices()) {
                        boundary.addVertex(p);
                    }
                }
                // Line N
                Collections.reverse(rawPolyN);
                for (Point3D p : rawPolyN) {
                    boundary.addVertex(p);
                }
                // start cap, reversed
                if (firstCap != null) {
                    // Reverses a copy, so the start cap path already added to the result keeps its
                    // vertex order.
                    List<Point3> v = new ArrayList<>(firstCap.getVertices());
                    Collections.reverse(v);
                    for (Point3 p : v) {
                        boundary.addVertex(p);
                    }
                }
                boundary.close();
                final AciColor color = this.style.resolveColor(parentColor);
                // Inserted first so the fill is drawn below the lines added earlier.
                result.add(0, new MLineGraphic(boundary, continuousLineType, color, true));
            }
        }
        // A zero-length array only gives the type, so toArray returns a new array of the right
        // size.
        return result.toArray(EMPTY_GRAPHICS_ARRAY);
    }

    static final MLineGraphic[] EMPTY_GRAPHICS_ARRAY = new MLineGraphic[0];

    /**
     * Builds a half-circle from first to second with the chord as diameter; returns null when both
     * points coincide.
     */
    private static  PolylinePath roundCapArc(Point3 first, Point3 second, Vector3D upwardDir) {
        final Vector3D chord = second.vectorFrom(first);
        final double halfChordLength =  .5 * chord.length();
        if (halfChordLength > 0) {
            // chord × (chord × d) equals chord(chord·d) − d|chord|², so the normalized result
            // points against the part of d perpendicular to the chord; the arc bulges away from
            // that direction.
            final Vector3D perpendicular = chord.cross(chord.cross(upwardDir)).normalize();
            final Point3 basePoint = Geometries.center(first, second);
            final PolylinePath bulge = new PolylinePath(37);
            // At alpha = −π/2 the point equals first and at 0 it is the peak, half a chord length
            // from the middle. The loop stops below π/2, so second is appended explicitly
            // afterwards.
            for (double alpha = -0.5 * Math.PI; alpha < 0.5 * Math.PI; alpha += Math.PI / 36.) {
                final double sa = Math.sin(alpha);
                final double ca = Math.cos(alpha);
                bulge.addVertex(basePoint.add(chord.scale(.5 * sa)).add(perpendicular.scale(halfChordLength * ca)));
            }
            bulge.addVertex(second);
            return bulge;
        } else {
            return null;
        }
    }

    @Override
    protected void onActivate() {
        super.onActivate();
        // Segment listeners are only attached while isLoading() is true.
        if (isLoading()) {
            final PropertyChangeListener listener = createListener();
            for (Segment segment : this.segments) {
                segment.addListener(listener);
            }
        }
    }

    @Override
    protected void onDeactivate() {
        // Segment listeners are removed before the superclass unregisters its own, mirroring
        // onActivate.
        if (isLoading()) {
            // The listener passed here comes from a fresh createListener() call, not the instance
            // used in onActivate.
            final PropertyChangeListener listener = createListener();
            for (Segment segment : this.segments) {
                segment.removeListener(listener);
            }
        }
        super.onDeactivate();
    }

    @Override
    public Category getCategory() {
        return Category.Substantial;
    }

    @Override
    public de.torrino.util.Iterables<EntityType> getDisplayFlags() {
        // Adds ComplexShape to the entity's dependency flags.
        return getDependencies().with(EntityType.ComplexShape);
    }

    /**
     * Holds one polyline of a built multiline with the line type and color it should be drawn
     * with, plus whether its inside is filled.
     */
    public static class MLineGraphic {
        private final PolylinePath graphics;
        private final TextStyle layer;
        private final AciColor transform;
        private final boolean filled;

        /**
         * Creates a new instance
         * @param graphics the graphics, must be non-{@code null}
         * @param layer the line type
         * @param transform the color
         */
        public MLineGraphic(PolylinePath graphics, TextStyle layer, AciColor transform) {
            this(graphics, layer, transform, false);
        }

        /**
         * Creates a new instance
         * @param graphics the graphics, must be non-{@code null}
         * @param layer the line type
         * @param transform the color
         * @param filled should the inside be filled
         */
        public MLineGraphic(PolylinePath graphics, TextStyle layer, AciColor transform, boolean filled) {
            this.graphics = graphics;
            this.layer = layer;
            this.transform = transform;
            this.filled = filled;
        }

        /**
         * Get the graphics
         * @return the graphics
         */
        public PolylinePath getGraphics() { return this.graphics; }

        /**
         * Get the line type
         * @return the line type
         */
        public TextStyle getLayer() { return this.layer; }

        /**
         * Get the color
         * @return the color
         */
        public AciColor getTransform() { return this.transform; }

        /**
         * Is the inside filled?
         * @return {@code true} if and only if the inside is to be filled
         */
        public boolean isFilled() { return this.filled; }

        /**
         * Render the element.
         * @param sink the sink
         * @param transform the transform
         */
        public void draw(Sink3D sink, Transform transform) {
            // Adds only the polyline's vertices to the sink; line type, color and fill are left to
            // callers through the getters.
            this.graphics.addTo(sink, transform);
        }
    }

    public enum MLineFlags implements BitFlag {
        HasVertices(0),
        Closed(1),
        SuppressStartCaps(2),
        SuppressEndCaps(3);

        /**
         * Set holding every flag.
         */
        public static final de.torrino.util.Iterables<MLineFlags> ALL = de.torrino.util.Iterables.FULL.create(MLineFlags.class);
        /**
         * Initial flags of a new MLine.
         */
        public static final de.torrino.util.Iterables<MLineFlags> DEFAULT = de.torrino.util.Iterables.of(HasVertices);

        private final BitFlag bits;

        /**
         * Each flag maps to one bit position, 0 to 3, through BitFlags.forBit.
         */
        MLineFlags(int bit) { this.bits = BitFlags.forBit(bit); }

        @Override
        public boolean isSetIn(BitMask other) { return this.bits.isSetIn(other); }
        @Override
        public BitMask setIn(BitMask other) { return this.bits.setIn(other); }
        @Override
        public BitMask clearIn(BitMask other) { return this.bits.clearIn(other); }

        /**
         * Converts the given bits to a flags.
         * @param bits AutoCAD flag bits
         * @return the bits converted to (immutable) flags
         */
        public static de.torrino.util.Iterables<MLineFlags> ofBits(int bits) { return de.torrino.util.Iterables.fromBits(bits, MLineFlags.class); }
    }

    /**
     * Vertical justification
     */
    public enum Justification {
        Top, Center, Bottom;

        /**
         * Cached because Enum.values() returns a new array on every call.
         */
        private static final Justification[] VALUES = values();

        /**
         * Converts an ordinal value to a justification.
         * If no such ordinal value exists, we return the given default value.
         * @param ord ordinal value
         * @param defaultValue default value
         * @return the justification corresponding to the given ordinal value,
         *      or the default
         * @see Enum#ordinal()
         */
        public static Justification valueOrDefault(int ord, Justification defaultValue) {
            return ElementAccess.getOrDefault(VALUES, ord, defaultValue);
        }
    }

    /**
     * One multiline vertex: start point, directions and one element per style line. Property
     * events from its elements are forwarded to its own listeners once a listener is attached.
     */
    public static class Segment implements PropertyChangeListener {
        /**
         * Null until the first listener is added and not serialized; its presence decides whether
         * setElements wires up listeners.
         */
        private transient PropertyChangeSupport changeSupport;
        private final Point3D startPoint = new Point3D();
        private final MutableVector3D startDirection = new MutableVector3D();
        private final MutableVector3D endDirection = new MutableVector3D();
        final private List<SegmentElement> elements;

        /**
         * Creates a new instance.
         * This does <em>not</em> connect the instance to our database model.
         * @param startPoint the start point, will be copied
         * @param startDirection the start direction, will be copied
         * @param endDirection the end direction, will be copied
         */
        public Segment(Point3 startPoint, Vector3D startDirection, Vector3D endDirection) {
            // Delegates to the no-argument constructor so the element list exists before the
            // vectors are set.
            this();
            this.startPoint.set(startPoint);
            this.startDirection.set(startDirection);
            this.endDirection.set(endDirection);
        }

        /**
         * Creates a new instance.
         * This does <em>not</em> connect the instance to our database model.
         */
        public Segment() {
            this.elements = new java.util.LinkedList<>();
        }

        /**
         * Creates a new instance as a copy of the given instance.
         * This does <em>not</em> connect the instance to our database model.
         * @param copy the segment to copy
         */
        public Segment(Segment copy) {
            this.startPoint.copyFrom((unnamed.Vector4Like) copy.startPoint);
            this.startDirection.copyFrom(copy.startDirection);
            this.endDirection.copyFrom(copy.endDirection);
            // Elements are copied one by one; listeners and change support are not copied, so the
            // copy starts unconnected.
            this.elements = new ArrayList<>(copy.elements.size());
            for (SegmentElement element : copy.elements) {
                this.elements.add(new SegmentElement(element));
            }
        }

        /**
         * Get the start point
         * @return the start point
         */
        public Point3 getStartPoint() { return this.startPoint; }

        /**
         * Get the start direction
         * @return the start direction
         */
        public Vector3D getStartDirection() { return this.startDirection; }

        /**
         * Get the end direction
         * @return the end direction
         */
        public Vector3D getEndDirection() { return this.endDirection; }

        /**
         * Gets an immutable list of segment elements
         * @return an immutable list of segment elements
         */
        public List<SegmentElement> getElements() { return Collections.unmodifiableList(this.elements); }

        public void setElements(Collection<SegmentElement> elements) {
            if (this.changeSupport != null) {
                final List<SegmentElement> old = new java.util.ArrayList<>(this.elements);
                // Unsubscribes from the old elements before they are dropped, so they stop
                // forwarding events.
                for (SegmentElement e : old) {
                    e.removeListener(this);
                }
                this.elements.clear();
                for (SegmentElement copy : elements) {
                    SegmentElement element = new SegmentElement(copy);
                    element.addListener(this);
                    this.elements.add(element);
                }
                // The old value is the detached copy and the new value an unmodifiable view of the
                // live element list.
                this.changeSupport.firePropertyChange("AC.MLINE.SEGMENT.elements", old, getElements());
            } else {
                // Without listeners, elements are just copied, with no subscriptions or events.
                this.elements.clear();
                for (SegmentElement copy : elements) {
                    this.elements.add(new SegmentElement(copy));
                }
            }
        }

        // propagates from SegmentElement:
        @Override
        public void propertyChange(PropertyChangeEvent event) {
            if (this.changeSupport != null) {
                // Element events are re-fired unchanged to this segment's listeners, which is how
                // the entity hears about dash changes.
                this.changeSupport.firePropertyChange(event);
            }
        }

        void addListener(PropertyChangeListener l) {
            if (this.changeSupport == null) {
                // Only the first listener creates the support and subscribes this segment to every
                // current element.
                this.changeSupport = new PropertyChangeSupport(this);
                // First listener:
                for (SegmentElement element : this.elements) {
                    element.addListener(this);
                }
            }
            this.changeSupport.addPropertyChangeListener(l);
        }

        void removeListener(PropertyChangeListener l) {
            if (this.changeSupport != null) {
                // Removing a listener keeps the change support and the element subscriptions in
                // place.
                this.changeSupport.removePropertyChangeListener(l);
            }
        }

        private boolean parseShortCode(short code, short value) {
            switch (code) {
                case 74:
                    // Code 74 opens a new element; the same code then reaches that element, which
                    // uses the value as its dash-length count.
                    this.elements.add(new SegmentElement());
                    break;
            }
            // Other short codes, such as 75, go to the most recent element.
            return this.elements.get(this.elements.size() - 1).parseShortListCode(code, value);
        }

        private boolean parseDoubleCode(short code, double value) {
            switch (code) {
                case 11: case 21: case 31:
                    // The first X value here is the one that made readDouble create this segment.
                    this.startPoint.set(AxisScaling.getAxis(code), value);
                    break;
                case 12: case 22: case 32:
                    this.startDirection.set(AxisScaling.getAxis(code), value);
                    break;
                case 13: case 23: case 33:
                    this.endDirection.set(AxisScaling.getAxis(code), value);
                    break;
                default:
                    // Codes 41 and 42 go to the latest element; anything else returns false so
                    // that MLine passes it to its superclass.
                    return this.elements.get(this.elements.size() - 1).parseListValue(code, value);
            }
            return true;
        }

        public void writeTo(TrackingWriter writer) {
            // Written in the same order the parse methods expect when reading back.
            writer.writePoint3(11, this.startPoint);
            writer.writeVector3(12, this.startDirection);
            writer.writeVector3(13, this.endDirection);
            for (SegmentElement e : this.elements) {
                e.writeTo(writer);
            }
        }


        public static class SegmentElement {
            private transient PropertyChangeSupport changeSupport;
            /**
             * Replaced on codes 74 and 75 and then filled by codes 41 and 42.
             */
            private List<Double> dashLengths;
            private List<Double> dashParams;

            public SegmentElement() {
                this.dashLengths = new LinkedList<>();
                this.dashParams = new LinkedList<>();
            }

            public SegmentElement(List<Double> dashLengths, List<Double> dashParams) {
                this.dashLengths = new ArrayList<>(dashLengths);
                this.dashParams = new ArrayList<>(dashParams);
            }

            public SegmentElement(SegmentElement copy) {
                this.dashLengths = new ArrayList<>(copy.dashLengths);
                this.dashParams = new ArrayList<>(copy.dashParams);
            }

            /**
             * Counts only size the new lists; values are appended later, so a list shorter or
             * longer than the count is kept as read.
             */
            private boolean parseShortListCode(short code, short value) {
                switch (code) {
                    case 74:
                        this.dashLengths = new ArrayList<>(value);
                        return true;
                    case 75:
                        this.dashParams = new ArrayList<>(value);
                        return true;
                }
                return false;
            }

            private boolean parseListValue(short code, double value) {
                switch (code) {
                    // Values are appended in arrival order, which buildGraphics relies on: index 0
                    // is the offset and later indexes are dash positions.
                    case 41: this.dashLengths.add(value); break;
                    case 42: this.dashParams.add(value);  break;
                    default: return false;
                }
                return true;
            }

            public void writeTo(TrackingWriter writer) {
                // Each list is written as its count followed by its values, matching codes 74/41
                // and 75/42 on reading.
                writer.writeInt(74, this.dashLengths.size());
                for (Double dd : this.dashLengths) {
                    writer.writeDouble(41, dd);
                }
                writer.writeInt(75, this.dashParams.size());
                for (Double dd : this.dashParams) {
                    writer.writeDouble(42, dd);
                }
            }

            /**
             * buildGraphics reads only the dash lengths; the dash parameters are just kept for
             * writing back.
             */
            public List<Double> getDashLengths() { return Collections.unmodifiableList(this.dashLengths); }

            void addListener(PropertyChangeListener l) {
                if (this.changeSupport == null) {
                    this.changeSupport = new PropertyChangeSupport(this);
                }
                this.changeSupport.addPropertyChangeListener(l);
            }

            void removeListener(PropertyChangeListener l) {
                if (this.changeSupport != null) {
                    this.changeSupport.removePropertyChangeListener(l);
                }
            }
        }
    }
}
