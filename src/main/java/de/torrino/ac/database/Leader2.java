package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;

import java.awt.Shape;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.cad.SplineParameterization;
import de.torrino.ac.db.context.ContextHolder;
import de.torrino.ac.db.context.LeaderContextData;
import de.torrino.i18n.Messages;
import de.torrino.util.Iterables;
import unnamed.Angle;
import unnamed.Bounds3DBuilder;
import unnamed.Bounds3D;
import unnamed.ComposableFunction;
import unnamed.Contour;
import unnamed.Coord3D;
import unnamed.Countable;
import unnamed.ElementAccess;
import unnamed.Geometries;
import unnamed.Lists;
import unnamed.ContextMap;
import unnamed.Matrix3x3;
import unnamed.ParseContext;
import unnamed.MutableVector3D;
import unnamed.Shapes;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.Point3Impl;
import unnamed.ListLike;
import unnamed.Sink3D;
import unnamed.TrackingWriter;
import unnamed.Transform;
import unnamed.Vector3D;

/**
 * Leader entity.
 */
public class Leader2 extends Entity<Leader2> implements ViewportObject {

    private DimStyle dimStyle;
    private boolean arrowHead = true; // arrow head enabled
    private boolean splinePath; // false = straight line segments, true = spline
    private CreationFlag creationFlag; // see CreationFlag
    private boolean hooklineHorizontal = true; // hookline is parallel/horizontal to dimensioning text
    private boolean hookline = true; // has hookline
    private double annotationHeight; // argument for annotation size
    private double annotationWidth; // argument for annotation size
    private List<Point3> vertices; // positions
    private short specialColor = 256; // special color
    private Handle annotationHandle; // associated annotation
    private Vector3D horizontalDirection = Vector3D.X_AXIS;
    private Vector3D blockReferenceOffset = Vector3D.ZERO;
    private Vector3D annotationOffset = Vector3D.ZERO;

    /**
     * Creates an empty leader entity
     *
     * @param owner the drawing owning the leader
     */
    public Leader2(final Drawing owner) {
        super(owner);

        // writeDxf and collectProperties use creationFlag without a null check, so it has to stay
        // non-null.
        creationFlag = CreationFlag.WithoutAnnotation;
    }

    @Override
    protected void copyFrom(final CopyTarget<?> original, final DatabaseSession context) {
        super.copyFrom(original, context);

        Leader2 lo = (Leader2) original;
        dimStyle = cloneIfNotNull(lo.dimStyle, context, DatabaseSession.CreateMode.SharedCreate,
                newDimStyle -> dimStyle = newDimStyle);
        arrowHead = lo.arrowHead;
        splinePath = lo.splinePath;
        creationFlag = lo.creationFlag;
        hooklineHorizontal = lo.hooklineHorizontal;
        hookline = lo.hookline;
        annotationHeight = lo.annotationHeight;
        annotationWidth = lo.annotationWidth;
        if (lo.vertices != null) {
            // The list is copied so edits on either side stay separate; the points themselves are
            // shared.
            vertices = new ArrayList<>(lo.vertices);
        }
        specialColor = lo.specialColor;
        if (lo.annotationHandle != null) {
            // The copied handle is installed through setAnnotationHandle, so reactor registration
            // and the change event happen as for any other assignment.
            context.copyReference(lo.annotationHandle, DatabaseSession.CreateMode.SharedCreate,
                    (x, nh) -> setAnnotationHandle(nh));
        }
        this.horizontalDirection = lo.horizontalDirection;
        blockReferenceOffset = lo.blockReferenceOffset;
        annotationOffset = lo.annotationOffset;
    }

    @Override
    protected void collectHandles(final CopyVisitor visitor) {
        super.collectHandles(visitor);

        visitor.addObject(dimStyle);
        visitor.add(annotationHandle);
    }

    @Override
    protected Leader2 createEmpty(final Drawing owner) {
        return new Leader2(owner);
    }

    @Override
    protected boolean needsClassEntry(final DocumentVersion documentVersion) {
        return false;
    }

    /**
     * Sets the leader creation flag.
     *
     * @param creationFlag the creation flag
     * @see CreationFlag
     */
    public void setCreationFlag(final CreationFlag creationFlag) {
        this.creationFlag = creationFlag;
    }

    /**
     * Returns the leader creation flag.
     *
     * @return the creation flag
     * @see CreationFlag
     */
    public CreationFlag getCreationFlag() {
        return creationFlag;
    }

    /**
     * Assigns the {@link DimStyle}.
     *
     * @param dimStyle the new dimension style
     */
    public void setDimStyle(final DimStyle dimStyle) {
        // Compared by identity, so a different but equal style still counts as a change and fires
        // an event.
        if (dimStyle != this.dimStyle) {
            DimStyle oldDimStyle = this.dimStyle;

            if (oldDimStyle != null) {
                removeReference(oldDimStyle);
            }

            this.dimStyle = dimStyle;

            if (dimStyle != null) {
                addReference(dimStyle);
            }

            fireChange("AC.DIMSTYLE", oldDimStyle, dimStyle);
        }
    }

    /**
     * Returns whether the leader arrow head is enabled.
     *
     * @return {@code true} if the leader arrow head is enabled
     */
    @Override
    public boolean hasArrowHead() {
        // computeLeaderPoints and computeArrowSize read this to decide whether an arrow head
        // exists.
        return arrowHead;
    }

    /**
     * Enables or disables the leader arrow head.
     *
     * @param arrowHead {@code true} to enable the leader arrow head
     */
    public void setArrowHead(final boolean arrowHead) {
        if (arrowHead != this.arrowHead) {
            this.arrowHead = arrowHead;

            fireChange("AC.LEADER.arrowHead", !arrowHead, arrowHead);
        }
    }

    /**
     * Returns whether the leader is a spline path.
     *
     * @return {@code true} if the leader is a spline path
     */
    @Override
    public boolean isSplinePath() {
        // computeVertexPath turns the vertex path into a spline when this is true.
        return splinePath;
    }

    /**
     * Sets whether the leader is a spline path.
     *
     * @param splinePath {@code true} if the leader is a spline path
     */
    public void setSplinePath(final boolean splinePath) {
        if (splinePath != this.splinePath) {
            this.splinePath = splinePath;

            fireChange("AC.LEADER.splinePath", !splinePath, splinePath);
        }
    }

    /**
     * Returns whether the leader's hookline is parallel or horizontal to the dimensioning text.
     *
     * @return {@code true} if the leader's hookline is parallel or horizontal
     */
    @Override
    public boolean isEmpty() {
        // computeLeaderPoints and computeGeometry reverse the hookline direction when this is
        // true.
        return hooklineHorizontal;
    }

    /**
     * Sets whether the leader's hookline is parallel or horizontal to the dimensioning text.
     *
     * @param hooklineHorizontal {@code true} if the leader's hookline is parallel or horizontal
     */
    public void setHooklineHorizontal(final boolean hooklineHorizontal) {
        if (hooklineHorizontal != this.hooklineHorizontal) {
            this.hooklineHorizontal = hooklineHorizontal;

            fireChange("AC.LEADER.hooklineHorizontal", !hooklineHorizontal, hooklineHorizontal);
        }
    }

    /**
     * Returns whether the leader has a hookline.
     *
     * @return {@code true} if the leader has a hookline
     */
    @Override
    public boolean hasHookline() {
        // computeGeometry appends a hookline end point only when this is true.
        return hookline;
    }

    /**
     * Sets whether the leader has a hookline.
     *
     * @param hookline {@code true} if the leader has a hookline
     */
    public void setHookline(final boolean hookline) {
        if (hookline != this.hookline) {
            this.hookline = hookline;

            fireChange("AC.LEADER.hookline", !hookline, hookline);
        }
    }

    /**
     * Sets the annotation height.
     *
     * @param annotationHeight the annotation height
     */
    public void setAnnotationHeight(final double annotationHeight) {
        // Compared with !=, so a NaN height never matches the old value and fires on every call.
        if (annotationHeight != this.annotationHeight) {
            double oldAnnotationHeight = this.annotationHeight;

            this.annotationHeight = annotationHeight;

            fireChange("AC.LEADER.annotationHeight", oldAnnotationHeight, annotationHeight);
        }
    }

    /**
     * Sets the annotation width.
     *
     * @param annotationWidth the annotation width
     */
    public void setAnnotationWidth(final double annotationWidth) {
        if (annotationWidth != this.annotationWidth) {
            double oldAnnotationWidth = this.annotationWidth;

            this.annotationWidth = annotationWidth;

            fireChange("AC.LEADER.annotationWidth", oldAnnotationWidth, annotationWidth);
        }
    }

    /**
     * Returns the number of vertices.
     *
     * @return the number of vertices
     */
    public int vertexCount() {
        return vertices == null ? 0 : vertices.size();
    }

    /**
     * Returns an unmodifiable view of the associated points
     *
     * @return an unmodifiable view of the associated points
     * @see #setVertices(Iterable)
     */
    @Override
    public List<Point3> getPoints() {
        // The view follows later vertex changes; callers needing a snapshot must copy it.
        return vertices == null ? Collections.emptyList() : Collections.unmodifiableList(vertices);
    }

    /**
     * Sets the associated leader points
     *
     * @param vertices the associated points
     * @see #getPoints()
     */
    public void setVertices(final Iterable<Point3> vertices) {
        modifyVertices(() -> {
            // The list is cleared before the source is read, so passing this leader's own
            // getPoints() view would leave it empty. Each point is converted through Point3D::new.
            this.vertices.clear();
            Lists.addAllMapped(this.vertices, vertices, (Function) (ComposableFunction<Point3D, Point3>) Point3D::new);
        });
    }

    /**
     * Modifies the vertices by applying the modifier action.
     * Fires a change event also.
     *
     * @param modifier the modifier to call
     */
    private void modifyVertices(final Runnable modifier) {
        // Create vertices list, if not already present
        if (vertices == null) {
            // Lets modifiers add points even if no vertex was ever set.
            vertices = new LinkedList<>();
        }

        // If anyone is listening, add old value
        if (getChangeSupport().hasListeners("AC.LEADER.vertices")) {
            // getPoints() is a live view, so the old state must be copied before the modifier
            // runs. The copy is only made when someone listens to this property.
            List<?> oldVertices = new ArrayList<>(getPoints());

            modifier.run();

            fireChange("AC.LEADER.vertices", oldVertices, getPoints());

        } else {
            modifier.run();
        }
    }

    public AciColor resolveColor(final DelegatingDimStyleSource dimStyleOverrides) {
        // get leader color from dimvars.
        short iColor = dimStyleOverrides.getShort("DIMCLRD");

        // A DIMCLRD of 0 falls back to the entity's own effective color.
        if (iColor == 0) {
            // fall back to entity color
            return getEffectiveColor();
        }

        return AciColor.ofIndexAlt(iColor);
    }

    @Override
    public AciColor getResolvedColor() {
        return resolveColor(getDimStyleInfo());
    }

    /**
     * Returns the associated annotation handle.
     *
     * @return the associated annotation handle
     */
    public Handle getAnnotationHandle() {
        return annotationHandle;
    }

    /**
     * Sets the associated annotation handle.
     *
     * @param annotationHandle the associated annotation handle
     */
    public void setAnnotationHandle(final Handle annotationHandle) {
        if (annotationHandle != this.annotationHandle) {
            Handle oldAnnotationHandle = this.annotationHandle;

            if (this.annotationHandle != null) {
                // The old annotation's owner no longer has this object as a reactor.
                this.annotationHandle.getOwner().removeReactorHandle(getObject());
            }

            this.annotationHandle = annotationHandle;

            if (annotationHandle != null) {
                // The new annotation's owner receives this object as a reactor.
                annotationHandle.getOwner().addReactorHandle(getObject());
            }

            fireChange("AC.LEADER.annotationHandle", oldAnnotationHandle, annotationHandle);
        }
    }

    /**
     * Returns the horizontal direction.
     *
     * @return the horizontal direction
     */
    @Override
    public Vector3D getHorizontalDirection() {
        return horizontalDirection;
    }

    /**
     * Sets the horizontal direction.
     *
     * @param direction the horizontal direction
     */
    public void setHorizontalDirection(final Vector3D direction) {
        if (!Geometries.areEqual((Coord3D) direction, (Coord3D) horizontalDirection)) {
            Vector3D oldHorizontalDirection = this.horizontalDirection;

            this.horizontalDirection = direction.copy();

            fireChange("AC.LEADER.horizontalDirection",
                    oldHorizontalDirection, this.horizontalDirection);
        }
    }

    /**
     * Sets the offset vector from the block reference insertion point to the first vertex of this entity.
     *
     * @param offset the offset vector from the block reference insertion point to the first vertex of this entity
     */
    public void setBlockReferenceOffset(final Vector3D offset) {
        if (!Geometries.areEqual((Coord3D) offset, (Coord3D) blockReferenceOffset)) {
            Vector3D oldBlockReferenceOffset = this.blockReferenceOffset;

            this.blockReferenceOffset = offset.copy();

            fireChange("AC.LEADER.offsetFromBlockReference",
                    oldBlockReferenceOffset, blockReferenceOffset);
        }
    }

    /**
     * Sets the offset vector from the annotation point.
     *
     * @param offset the offset vector from the annotation point
     */
    public void setAnnotationOffset(final Vector3D offset) {
        if (!Geometries.areEqual((Coord3D) offset, (Coord3D) annotationOffset)) {
            Vector3D oldAnnotationOffset = this.annotationOffset;

            this.annotationOffset = offset;

            fireChange("AC.LEADER.offsetFromAnnotationPoint", oldAnnotationOffset, annotationOffset);
        }
    }

    @Override
    public boolean readString(final short code, final String value, final ParseContext readContext) {
        switch (code) {
            case 3:
                dimStyle = getDrawing().findDimStyle(value.trim());
                return true;

            // A handle value of 0 means no annotation. If the referenced object has not been read
            // yet, the assignment waits until that handle resolves. Both paths set the field
            // directly, so unlike setAnnotationHandle no change event is fired and no reactor is
            // added.
            case 340:
                long annotationHandle = Handle.parseHandle(value);
                if (annotationHandle != 0) {
                    Handle foundHandle = readContext.findHandle(annotationHandle);
                    if (foundHandle != null) {
                        this.annotationHandle = foundHandle;
                    } else {
                        readContext.whenResolved(annotationHandle,
                                fh -> this.annotationHandle = fh);
                    }
                }
                return true;

            default:
                return super.readString(code, value, readContext);
        }
    }

    @Override
    public boolean readShort(final short code, final short value, final ParseContext readContext) {
        switch (code) {
            case 71:
                arrowHead = value != 0;
                return true;

            case 72:
                splinePath = value != 0;
                return true;

            case 73:
                creationFlag = CreationFlag.fromIndex(value);
                return true;

            case 74:
                hooklineHorizontal = value != 0;
                return true;

            case 75:
                hookline = value != 0;
                return true;

            // Replaces the vertex list with an empty one sized for the announced count. This tag
            // must therefore come before the 10/20/30 vertex tags, because vertices read earlier
            // are discarded. A count of zero or less leaves the current list as it is. The count
            // only sizes the list; the real number of vertices is however many 10 tags follow.
            case 76:
                if (value > 0) {
                    // create array
                    vertices = new ArrayList<>(value);
                }
                return true;

            case 77:
                specialColor = value;
                return true;

            default:
                return super.readShort(code, value, readContext);
        }
    }

    @Override
    public boolean readDouble(final short code, double value, final ParseContext readContext) {
        switch (code) {
            case 40:
                annotationHeight = value;
                return true;

            case 41:
                annotationWidth = value;
                return true;

            // Each 10 tag starts a new vertex with only x set, and the following 20 and 30 tags
            // fill in y and z of that last vertex. A vertex is therefore announced by its x tag,
            // and a repeated 20 or 30 overwrites the last value instead of adding a point.
            case 10:
                // add vertex
                if (vertices == null) {
                    vertices = new ArrayList<>();
                }
                vertices.add(new Point3Impl(value, 0, 0));
                return true;

            // A y value arriving before any x starts a new vertex at (0, y, 0), so the value is
            // kept.
            case 20:
                if (vertices != null && !vertices.isEmpty()) {
                    int idx = vertices.size() - 1;
                    Point3 pt = vertices.get(idx);
                    vertices.set(idx, AxisScaling.withCoordinate(pt, code, value));
                } else {
                    if (vertices == null) {
                        vertices = new ArrayList<>();
                    }
                    vertices.add(new Point3Impl(0, value, 0));
                }
                return true;

            // As for 20: z updates the last vertex, or starts (0, 0, z) when there is none yet.
            case 30:
                if (vertices != null && !vertices.isEmpty()) {
                    int idx = vertices.size() - 1;
                    Point3 pt = vertices.get(idx);
                    vertices.set(idx, AxisScaling.withCoordinate(pt, code, value));
                } else {
                    if (vertices == null) {
                        vertices = new ArrayList<>();
                    }
                    vertices.add(new Point3Impl(0, 0, value));
                }
                return true;

            case 211:
            case 221:
            case 231:
                horizontalDirection = AxisScaling.withCoordinate(horizontalDirection, code, value);
                return true;

            case 212:
            case 222:
            case 232:
                blockReferenceOffset = AxisScaling.withCoordinate(blockReferenceOffset, code, value);
                return true;

            case 213:
            case 223:
            case 233:
                annotationOffset = AxisScaling.withCoordinate(annotationOffset, code, value);
                return true;

            default:
                return super.readDouble(code, value, readContext);
        }
    }

    @Override
    public void drawWith(Sink3D sink,
                         final Transform t,
                         final CompletionMode completionMode,
                         final boolean wysiwyg) {
        // Only the points of the vertex path reach the sink, each passed through t.
        ListLike<Point3> path = computeVertexPath(this);
        for (Point3 point : path) {
            sink.addPoint(t.transformPoint(point));
        }
    }

    @Override
    public String getClassName() {
        return "AcDbLeader";
    }

    @Override
    public void writeDxf(final TrackingWriter w) {
        // Nothing at all is written unless the drawing reports isAcad().
        if (!getDrawing().isAcadVersion()) {
            return;
        }

        writeEntity(w, true);

        if (dimStyle != null) {
            w.write(3, dimStyle.getName());
        }
        w.write(71, arrowHead);
        w.write(72, splinePath);
        // Written as a position, which fromIndex reads back; see CreationFlag.
        w.write(73, creationFlag.ordinal());
        w.write(74, hooklineHorizontal);
        w.write(75, hookline);
        w.write(40, annotationHeight);
        w.write(41, annotationWidth);
        if (vertices == null) {
            w.write(76, 0);
        } else {
            // The count goes before the points because the reader allocates the list on group 76
            // and drops any vertex read before it.
            w.write(76, vertices.size());
            for (Point3 vertex : vertices) {
                w.write(10, vertex);
            }
        }
        w.writeShortIfChanged(77, specialColor, 0);
        w.writeHandleIfChanged(340, annotationHandle, null);

        writeUpwardDir(w);

        w.write(211, horizontalDirection);
        w.write(212, blockReferenceOffset);
        w.write(213, annotationOffset);

        writeData(w);
    }

    @Override
    public <S> void accept(final EntityContextVisitor<S> q, final S data) {
        q.visit(this, data);
    }

    @Override
    public void accept(final EntityVisitor r) {
        r.visit(this);
    }

    @Override
    public EntityContextVisitor.EntityTypeName getVisitorType() {
        return EntityContextVisitor.LEADER;
    }

    @Override
    public void collectProperties(final Consumer<Property> branch) {
        super.collectProperties(branch);

        String dimStyleName = dimStyle == null ? "" : dimStyle.getName();
        branch.accept(PropertyFactory.createGroupedSingle("infLEADERdimStyle", dimStyleName, dimStyle, 3));
        branch.accept(PropertyFactory.createBooleanCoded("infLEADERarrowHead", arrowHead, 71));
        branch.accept(PropertyFactory.createBooleanCoded("infLEADERsplinePath", splinePath, 72));
        branch.accept(PropertyFactory.createCoded("infLEADERcreationFlag", creationFlag.getText(), new int[]{73}));
        branch.accept(PropertyFactory.createBooleanCoded("infLEADERhasHookline", hookline, 75));
        String hooklineDir = Messages.getString(hooklineHorizontal ? "valLEADERhooklineParallelHorizontal" : "valLEADERhooklineOppositeHorizontal");
        branch.accept(PropertyFactory.createCoded("infLEADERhookLineDir", hooklineDir, new int[]{74}));
        branch.accept(PropertyFactory.createCoded("infLEADERannotationHeight", annotationHeight, new int[]{40}));
        branch.accept(PropertyFactory.createCoded("infLEADERannotationWidth", annotationWidth, new int[]{41}));
        branch.accept(PropertyFactory.createCoded("infLEADERnrVertices", vertexCount(), new int[]{76}));
        if (vertices != null) {
            for (Point3 vertex : vertices) {
                branch.accept(PropertyFactory.createElementCoded("infLEADERvertex", vertex, 10));
            }
        }
        branch.accept(PropertyFactory.createCoded("infLEADERspecialColor", specialColor, new int[]{77}));
        branch.accept(PropertyFactory.createEntityCoded("infLEADERhorizontalDir", horizontalDirection, 211));
        // The annotation handle and offsets are listed only for leaders created with an
        // annotation.
        if (creationFlag != CreationFlag.WithoutAnnotation) {
            branch.accept(PropertyFactory.createReference("infLEADERannotationHandle", annotationHandle, 340));
            branch.accept(PropertyFactory.createEntityCoded("infLEADERblockRefOffset", blockReferenceOffset, 212));
            branch.accept(PropertyFactory.createEntityCoded("infLEADERannotationOffset", annotationOffset, 213));
        }
    }

    @Override
    public BlockBegin getArrowBlock() {
        // A non-null arrow block stops computeLeaderPoints from moving the first vertex.
        return getDimVars().getArrowBlock();
    }

    @Override
    public double getArrowSize() {
        // 0.0 when there is no arrow head or it does not fit half of the first segment.
        return computeArrowSize(getDimVars());
    }

    /**
     * Computes the arrow size from the given dimension variables and the first leader segment.
     *
     * @param dimVars dimension variables
     * @return arrow size, {@code 0.0} if there is no arrow head
     */
    public double computeArrowSize(final DimVarHolder dimVars) {
        // A disabled arrow head or fewer than two vertices give 0.0. Otherwise the first segment's
        // length bounds the size.
        if (hasArrowHead() && vertices != null && vertices.size() >= 2) {
            return computeArrowSize(dimVars, vertices.get(0).distance(vertices.get(1)));
        }
        return 0.0;
    }

    /**
     * Computes the scaled arrow size, which is only used if it fits into half the given segment length.
     *
     * @param dimVars       dimension variables
     * @param segmentLength length of the first leader segment, not negative
     * @return arrow size, {@code 0.0} if it does not fit
     */
    public static double computeArrowSize(final DimVarHolder dimVars, final double segmentLength) {
        // Example: arrow size 0.18 at scale 2 gives 0.36. This is returned for a segment of 1.0
        // (limit 0.5), but a segment of 0.6 (limit 0.3) gives 0.0. A scale of 0 counts as 1, and a
        // non-positive size always gives 0.0.
        assert segmentLength >= 0.0;
        final double maxSize = 0.5 * segmentLength;
        final double arrowSize = dimVars.getArrowSize();
        double scale = dimVars.getScale();
        if (scale == 0.0) {
            scale = 1.0;
        }
        final double scaledSize = arrowSize * scale;
        if (scaledSize > 0.0 && scaledSize <= maxSize) {
            return scaledSize;
        }
        return 0.0;
    }

    /**
     * A new resolver is built on every call, so each lookup resolves the style, extended data and
     * container afresh.
     */
    public DelegatingDimStyleSource getDimStyleInfo() {
        return new DimStyleOverrides(dimStyle, getXData(), getDrawing().getVersion());
    }

    public DimVarHolder getDimVars() {
        return new DimVarHolder(getDimStyleInfo(), getDrawing(), false);
    }

    /**
     * Creates a triangular arrow head shape with its tip at the given position.
     *
     * @param x     x coordinate of the tip
     * @param y     y coordinate of the tip
     * @param size  arrow length
     * @param angle arrow direction
     * @return arrow head shape
     */
    public static Shape createArrowShape(double x, double y, double size, Angle angle) {
        Contour contour = Shapes.createPolygon(3);
        double cos = angle.cos();
        double sin = angle.sin();
        // The base is size/3 wide. For angle 0 and size 6 at (0, 0) the corners are (0, 0), (-6,
        // -1) and (-6, 1).
        double halfWidth = size / 6.0;
        contour.addVertex(x, y);
        // The sine term is added in y, so the base centre lies at (x - size·cos, y + size·sin) and
        // the tip points along (cos, -sin).
        contour.addVertex(x - size * cos - halfWidth * sin, y + size * sin - halfWidth * cos);
        contour.addVertex(x - size * cos + halfWidth * sin, y + size * sin + halfWidth * cos);
        return contour;
    }

    @Override
    public String getTypeName() {
        return "LEADER";
    }

    @Override
    public Transform getTransform() {
        return Transform.IDENTITY;
    }

    @Override
    protected void onActivate() {
        super.onActivate();
        addReference(dimStyle);
        // Only registered leaders listen. A removed dimension style is cleared, and a replaced one
        // is swapped for its successor.
        if (isActive()) {
            // follow removal or replacement of the referenced dimension style
            getDrawing().getTables().getDimStyles().addListener(new CollectionListener<DimStyle>() {
                @Override
                public void onItemAdded(ObservableCollection<? extends DimStyle> table, DimStyle added) {}

                @Override
                public void onItemRemoved(ObservableCollection<? extends DimStyle> table, DimStyle removed) {
                    if (removed == Leader2.this.dimStyle) {
                        Leader2.this.setDimStyle(null);
                    }
                }

                @Override
                public void onItemReplaced(ObservableCollection<? extends DimStyle> table, DimStyle oldStyle, DimStyle newStyle) {
                    if (oldStyle == Leader2.this.dimStyle) {
                        Leader2.this.setDimStyle(newStyle);
                    }
                }

                // Reporting this leader as owner is what lets removeListener(this) in
                // onDeactivate find this listener.
                @Override
                public Object getKey() {
                    return Leader2.this;
                }
            });
        }
    }

    @Override
    protected void onDeactivate() {
        if (isActive()) {
            // Removed before the superclass unregisters, mirroring the order in onActivate.
            getDrawing().getTables().getDimStyles().removeListener(this);
        }
        removeReference(dimStyle);
        super.onDeactivate();
    }

    /**
     * Computes the leader points, optionally moving the start point to leave room for the arrow head.
     *
     * @param info         leader info provider
     * @param trimStart    whether the start point may be moved
     * @param endDir       receives the normalized direction of the first segment
     * @param normalVector receives the (possibly reversed) horizontal direction
     * @return leader points, empty if there are less than 2 vertices
     */
    private static List<Point3> computeLeaderPoints(final GeometryProvider info,
                                                    final boolean trimStart,
                                                    final MutableVector3D endDir,
                                                    final MutableVector3D normalVector) {
        List<Point3> leaderPoints = info.getPoints();

        if (leaderPoints.size() < 2) {
            return Collections.emptyList();
        }

        // Works on a copy, so moving the start point never touches the provider's list, which may
        // be an unmodifiable view.
        final List<Point3> points = new ArrayList<>(leaderPoints);

        final double arrowSize = info.getArrowSize();

        final Point3 startPt = points.get(0);
        final Point3 nextPt = points.get(1);
        // The first two vertices must differ, since this length is used as a divisor below. The
        // normalized vector is handed out through endDir as the spline's end direction.
        final Vector3D startDir = nextPt.vectorFrom(startPt);
        final double startLength = startDir.length();

        endDir.set((Coord3D) startDir.times(1.0 / startLength));

        final MutableVector3D horizontalDir = new MutableVector3D(info.getHorizontalDirection());
        final boolean directionUsedForHookline = info.isEmpty();
        if (directionUsedForHookline) {
            // When isEmpty() is true the horizontal direction is reversed before it is passed out
            // as normalVector.
            horizontalDir.scale(-1.0);
        }

        normalVector.set((Coord3D) horizontalDir.toVector());

        // clip the start point to leave room for the arrow head
        if (trimStart && leaderPoints.size() >= 2 && info.hasArrowHead() && arrowSize > 0.0 && arrowSize <= 0.5 * startLength
            && info.getArrowBlock() == null && startLength >= arrowSize) {
            // Moves the first point by exactly arrowSize along startDir. Example: a first segment
            // of length 10 with an arrow size of 2 gives an offset of startDir·0.2, whose length
            // is 2. The move is skipped when the arrow head is off, when the arrow exceeds half
            // the first segment, or when an arrow block is set (getArrowBlock() not null).
            points.set(0, leaderPoints.get(0).add(startDir.times(arrowSize / startLength)));
        }

        return points;
    }

    @Override
    public boolean isDrawn() {
        // One vertex is enough to count as visible, though drawing needs at least two.
        return vertices != null && !vertices.isEmpty();
    }

    /**
     * Draws the associated annotation into an attribute collector using the given transformation.
     *
     * @param operation transformation to apply
     * @return collected attributes, empty if there is no annotation entity
     */
    @Override
    public Bounds3D transform(final Transform operation) {
        Entity annotationHandleEntity = Handle.findObject(getAnnotationHandle(), Entity.class);
        if (annotationHandleEntity == null) {
            return Bounds3D.EMPTY;
        }

        Bounds3DBuilder attr = new Bounds3DBuilder();
        annotationHandleEntity.drawTo(attr, operation);
        return attr;
    }

    /**
     * This and the next three getters supply the dimension values computeGeometry uses to place
     * the hookline end.
     */
    @Override
    public boolean isTextAbove() {
        return getDimStyleInfo().getShort("DIMTAD") != 0;
    }

    @Override
    public double getY() {
        return getDimStyleInfo().getDouble("DIMTVP");
    }

    @Override
    public double getWidth() {
        // A missing DIMSCALE counts as 1.0.
        return getDimStyleInfo().getDoubleOrDefault("DIMSCALE", 1.0);
    }

    @Override
    public double getHeight() {
        return getDimStyleInfo().getDouble("DIMGAP");
    }

    @Override
    public PolylinePath toRenderable() {
        return computeGeometry(this);
    }

    /**
     * Computes the vertex path for rendering. If this path is not empty, lines connecting the vertices
     * will be drawn in addition. The vertex path may be not the same as the vertices returned by
     * the leader because depending on the visual parameters the leader (the arrow) may be shortened
     * to respect space for the arrow.
     *
     * @param info information provider
     * @return path though the points provided by the leader info
     */
    static ListLike<Point3> computeVertexPath(final GeometryProvider info) {
        // isDrawn() only requires one vertex; computeLeaderPoints still returns nothing for
        // fewer than two.
        if (!info.isDrawn()) {
            return ListLike.empty();
        }

        final MutableVector3D endDir = new MutableVector3D();
        final MutableVector3D normalVector = new MutableVector3D();

        List<Point3> points = computeLeaderPoints(info, true, endDir, normalVector);
        if (points.isEmpty()) {
            return ListLike.empty();
        }

        // endDir and normalVector shape the spline's ends. If flattening yields no points, the
        // straight vertex path is used.
        if (info.isSplinePath() && points.size() >= 2) {
            // Override the points and compute new ones
            ListLike<Point3> pl3List = SplineParameterization.Chord.interpolate(points,
                    endDir,
                    normalVector).sample(Spline.PRECISION_TOLERANCE, Spline.SEGMENT_STEP_TOLERANCE);
            if (!pl3List.isEmpty()) {
                return pl3List;
            }
        }

        // just use points
        return ListLike.of(points);
    }

    /**
     * Returns the render geometry of the provided info provider.
     *
     * @param info the leader info provider
     * @return a render geometry, or {@code null} if there is nothing to render
     */
    public static PolylinePath computeGeometry(final ViewportObject info) {
        ListLike<Point3> vertexPath = computeVertexPath(info);
        if (vertexPath.isEmpty()) {
            return null;
        }

        // One extra slot is reserved for the hookline end point when there is a hookline.
        final int idx = info.hasHookline() ? 1 : 0;

        final PolylinePath pl = new PolylinePath(vertexPath.size() + idx, info.getUpwardDir());
        for (Point3 vertex : vertexPath) {
            pl.add(vertex);
        }

        if (info.hasHookline()) {
            // The same reversal as in computeLeaderPoints: the direction flips when isEmpty() is
            // true.
            Vector3D horizontalDir = info.getHorizontalDirection().normalized();
            if (info.isEmpty()) {
                horizontalDir = horizontalDir.times(-1);
            }

            final Point3 p = vertexPath.get(vertexPath.size() - 1);

            // The annotation is drawn into a frame built from the hookline direction and
            // translated so that the last path point p is the origin. The Z range of the drawn box
            // is then taken as the annotation's extent along the hookline, measured from p.
            final Bounds3D dims = info.transform(new Matrix3x3(zeroElevationTransform(horizontalDir))
                    .transposed().concat(Geometries.inverseTranslation(p)));
            // Without a drawable annotation no hookline point is added, and the result is the
            // plain vertex path.
            if (dims.isDefined()) {
                final Point3 p0 = dims.getMin();
                final Point3 p1 = dims.getMax();

                final double textStart = p0.getZ();
                final double textEnd = p1.getZ();
                final double afterTextPos = 0.5 * (textStart + textEnd);

                final boolean placeLineAboveText = info.isTextAbove();

                final double vertMove = info.getY();
                // If the hookline is not placed above the text and the vertical offset DIMTVP lies
                // within ±0.7, the hookline ends one gap before the text start, but never behind
                // p. Example: text from 2 to 10 with a gap of 1 gives y = 1; text starting at 0.5
                // gives y = 0.
                final double cleverUserHorBias = !placeLineAboveText && (vertMove >= -0.7 && vertMove <= 0.7) ? 1.0 : 0.0;

                final double textScale = info.getWidth();
                // A DIMSCALE of 0 counts as 1. Example: DIMGAP 0.5 with DIMSCALE 2 gives 1.0.
                final double textHeight = (textScale == 0 ? 1 : textScale) * info.getHeight();

                final double y;

                if (cleverUserHorBias != 0.0) {
                    y = Math.max(textStart - textHeight, 0.0);
                } else {
                    // Otherwise the hookline runs to textEnd when the text's middle is at or ahead
                    // of p, else to textStart. Text from 2 to 10 (middle 6) gives y = 10; text
                    // from -10 to -2 gives y = -10.
                    if (afterTextPos >= 0.0) {
                        y = textEnd;
                    } else {
                        y = textStart;
                    }
                }

                pl.add(p.add(horizontalDir.times(y)));
            }
        }
        return pl;
    }

    @Override
    public Category getCategory() {
        return Category.Substantial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return getDependencies();
    }

    public Countable<ScaledValue<Leader2, ViewportObject>> getRepresentations() {
        // Non-annotative leaders give null, not an empty collection.
        if (!isAnnotative()) {
            return null;
        }

        Scale scale = getCurrentScale();
        if (scale == null) {
            // Without a current scale, only a layer-linked leader is drawn, as two representations
            // tied to the link's layer and owner. Every other case gives null.
            if (isDirty()) {
                DbRecord.LayerLink link = getLayer().getLayerLink();
                if (link == null) {
                    return null;
                }

                return Countable.of(
                        new ScaledValue<>(this, link.getLayer(), this),
                        new ScaledValue<>(this, link.getLayer(),
                                link.getOwner(), link.getOwner(),
                                Point3.UNDEFINED,
                                this));
            }

            // not drawn
            return null;
        }

        ContextMap<Scale, LeaderObjectContextData> entries = getContextEntries();
        List<ScaledValue<Leader2, ViewportObject>> result;
        // When always visible, the entry for the current scale goes first, ahead of one entry per
        // context scale. The list then holds entries.size() + 1 items, and the current scale
        // appears twice. That scale must have context data: a missing entry fails inside
        // ContextLeader once assertions are off.
        if (isAlwaysVisible()) {
            result = new ArrayList<>(entries.size() + 1);
            LeaderObjectContextData data = entries.get(scale);
            assert data != null;
            result.add(new ScaledValue<>(this, new ContextLeader(this, data)));
        } else {
            result = new ArrayList<>(entries.size());
        }

        // Each context entry becomes a representation keyed by its own scale, with the current
        // scale as reference.
        Lists.addAllMapped(result, entries.entries(), s -> {
            ContextLeader contextLeader = new ContextLeader(this, s.getValue());
            return new ScaledValue<>(this,
                    s.getKey(), scale,
                    Point3.UNDEFINED,
                    contextLeader);
        });
        return Countable.fromCollection(result);
    }

    @Override
    public Painter<Leader2> scaledView(final Scale scale) {
        if (isAnnotative()) {
            LeaderObjectContextData data = getContextEntries().get(scale);
            // Stored per-scale vertices are drawn directly, without arrow trimming or spline
            // flattening.
            if (data != null) {
                final LeaderContextData contextData =
                        (LeaderContextData) ((ContextHolder) data.getContext()).getDelegate();
                return new Painter<Leader2>() {
                    @Override
                    public void draw(final Sink3D sink, final Transform t) {
                        contextData.getVertices().forEach(p -> sink.addPoint(t.transformPoint(p)));
                    }
                };
            }
            // A scale without context data hides an annotative leader unless it is always visible;
            // in that case the plain view is used.
            if (!isAlwaysVisible()) {
                return null;
            }
        }
        return super.scaledView(scale);
    }

    public ContextMap<Scale, LeaderObjectContextData> getContextEntries() {
        return getScaleContexts(LeaderObjectContextData.class);
    }

    static class ContextLeader implements ViewportObject {
        /**
         * The leader for which the info is provided
         */
        private final Leader2 leader;
        /**
         * The annotation scale of the context
         */
        private final Scale handle;
        /**
         * The context object delivering dynamic parameter values for the leader (e.g., vertex coordinates)
         */
        private final LeaderContextData context;

        /**
         * Leader Info based on a particular context
         *
         * @param leader  the elementary leader object
         * @param context the object context data of the leader
         */
        ContextLeader(final Leader2 leader,
                      final LeaderObjectContextData context) {
            this.leader = leader;
            ContextHolder holder = (ContextHolder) context.getContext();
            handle = holder.getAnnotScale();
            this.context = (LeaderContextData) holder.getDelegate();
        }

        /**
         * Returns the leader's visibility.
         *
         * @return the leader's visibility
         */
        @Override
        public boolean isDrawn() {
            // Visibility, points, horizontal direction and hookline side come from the context
            // data. Arrow head, spline, hookline presence and dimension values come from the
            // leader.
            return context.hasVertices();
        }

        @Override
        public boolean hasArrowHead() {
            return leader.hasArrowHead();
        }

        @Override
        public boolean isSplinePath() {
            return leader.isSplinePath();
        }

        @Override
        public boolean isEmpty() {
            return context.isParallelHookLine();
        }

        @Override
        public boolean hasHookline() {
            return leader.hasHookline();
        }

        @Override
        public List<Point3> getPoints() {
            return context.getVertices();
        }

        @Override
        public Vector3D getHorizontalDirection() {
            return context.getHorizontalDir();
        }

        @Override
        public BlockBegin getArrowBlock() {
            return leader.getArrowBlock();
        }

        @Override
        public double getArrowSize() {
            return leader.getArrowSize();
        }

        @Override
        public Vector3D getUpwardDir() {
            return leader.getUpwardDir();
        }

        @Override
        public Bounds3D transform(final Transform operation) {
            Entity annotationHandleEntity = Handle.findObject(leader.getAnnotationHandle(), Entity.class);
            if (annotationHandleEntity == null) {
                return Bounds3D.EMPTY;
            }

            // The annotation is drawn at this context's scale; if it has no view for that scale,
            // nothing is collected.
            Painter result = annotationHandleEntity.scaledView(handle);
            if (result != null) {
                Bounds3DBuilder attr = new Bounds3DBuilder();
                result.draw(attr, operation);
                return attr;
            }
            return Bounds3D.EMPTY;
        }

        @Override
        public boolean isTextAbove() {
            return leader.isTextAbove();
        }

        @Override
        public double getY() {
            return leader.getY();
        }

        @Override
        public double getWidth() {
            return leader.getWidth();
        }

        @Override
        public double getHeight() {
            return leader.getHeight();
        }
    }

    /**
     * Declaration order is part of the file format. writeDxf stores ordinal() under group 73, and
     * fromIndex maps the stored number back by position, so constants must not be reordered or
     * inserted in between.
     */
    public enum CreationFlag {
        WithTextAnnotation("valLEADER_CREATED_WITH_TEXT_ANNOTATION"),
        WithToleranceAnnotation("valLEADER_CREATED_WITH_TOLERANCE_ANNOTATION"),
        WithBlockReferenceAnnotation("valLEADER_CREATED_WITH_TOLERANCE_ANNOTATION"),
        WithoutAnnotation("valLEADER_CREATED_WITHOUT_ANNOTATION");

        private final String text;

        CreationFlag(final String text) {
            this.text = text;
        }

        public String getText() {
            return Messages.getString(text);
        }

        private static final CreationFlag[] allValues = CreationFlag.values();

        public static CreationFlag fromIndex(int index) {
            // Stored values with no matching constant fall back to WithoutAnnotation, the same
            // default the constructor uses.
            return ElementAccess.getOrDefault(allValues, index, WithoutAnnotation);
        }
    }

    public static Transform createLeaderPath(List<Point3> vertices, Vector3D horizontalDirection, Vector3D normalVector, double arrowSize) {
        // Callers must handle null, which is returned for a zero arrow size or fewer than two
        // vertices.
        if (arrowSize == 0 || vertices.size() < 2) { return null; }
        MutableVector3D horDirection = new MutableVector3D(horizontalDirection);

        MutableVector3D verticalDirection = new MutableVector3D(normalVector);
        horDirection.normalize();
        verticalDirection.normalize();

        // The third frame axis; the matrix columns are the horizontal direction, this cross
        // product and the normal.
        MutableVector3D crossProduct = verticalDirection.cross(horDirection);
        crossProduct.normalize();

        Matrix3x3 matrix = new Matrix3x3(
                horDirection.x, crossProduct.x, verticalDirection.x,
                horDirection.y, crossProduct.y, verticalDirection.y,
                horDirection.z, crossProduct.z, verticalDirection.z);

        final Point3 startPoint = vertices.get(0);
        final Point3 nextPoint = vertices.get(1);
        final MutableVector3D direction = new MutableVector3D(startPoint.vectorFrom(nextPoint));

        // transform the first segment's direction into the local coordinate system
        if (horDirection.distance(verticalDirection) < 1E-6) {
            // When the horizontal and normal directions nearly coincide, the transpose replaces
            // the inverse. If there is no inverse, the direction stays in world coordinates.
            matrix.transposed().transformVector(direction);
        } else {
            Transform inverse = matrix.inverse();
            if (inverse != null) {
                inverse.transformVector(direction);
            }
        }

        // y is passed before x.
        Angle angle = Angle.ofVector(direction.y, direction.x);

        // Create the final transformation, which consists of
        // [translation to start point] o [scaling by arrow size] o
        //          [orientation matrix] o [rotation into leader direction]
        final Transform p = Geometries.translation(startPoint).
                concat(Transform.scaling(arrowSize)).
                concat((Transform) matrix).
                concat(Transform.rotation(angle));
        return p;
    }

}
