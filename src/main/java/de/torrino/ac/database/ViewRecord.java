/*
 * Represents one named view record: its center, size, direction, target, lens and clip distances,
 * twist, view and render modes, and an optional user coordinate system with its references. Values
 * arrive through typed read methods keyed by group code. They change through setters, most of
 * which fire events when a value differs, and leave through writeTo, which emits groups in a fixed
 * order and adds some only for certain drawing or writer versions. Codes this class does not
 * handle go first to an optional ReferenceProperties extension and then to the superclass.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;

import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

import java.util.function.Consumer;

import unnamed.Angle;
import unnamed.Coord2D;
import unnamed.Coord3D;
import unnamed.Geometries;
import unnamed.Lists;
import unnamed.MutablePoint;
import unnamed.PlanePoint;
import unnamed.ParseContext;
import unnamed.MutableVector3D;
import unnamed.PlanePointImpl;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.Point3Impl;
import unnamed.TupleLike;
import unnamed.TrackingWriter;
import unnamed.Vector4Like;
import unnamed.Vector3;
import unnamed.Vector3D;

/**
 * Implements ViewportLike by mapping view fields onto the interface accessors. writeTo reads most
 * values back through those accessors, so this mapping decides what is written under each group
 * code.
 */
public class ViewRecord
        extends FlaggedObject<ViewRecord>
        implements ViewportLike {
    /**
     * Returns the name of this view as its label.
     */
    @Override
    public String getLabel() {
        return getEntryName();
    }

    @Override
    protected void copyFrom(final CopyTarget source, final DatabaseSession session) {
        super.copyFrom(source, session);

        final ViewRecord o = (ViewRecord) source;

        height = o.height;
        width = o.width;

        // The point and vector fields are final, so the source's values are copied into the
        // existing objects with set instead of sharing the source's instances.
        this.centerPoint.set((TupleLike) o.centerPoint);

        this.viewDirection.set((Vector4Like) o.viewDirection);

        this.target.set((Vector4Like) o.target);

        focalLength = o.focalLength;
        frontClip = o.frontClip;
        backClip = o.backClip;
        twistAngle = o.twistAngle;

        viewMode = o.viewMode;
        renderMode = o.renderMode;
        perspective = o.perspective;

        ucsOrigin.set((Vector4Like) o.ucsOrigin);
        ucsXAxis.set((Vector4Like) o.ucsXAxis);
        ucsYAxis.set((Vector4Like) o.ucsYAxis);
        orthographicType = o.orthographicType;
        lensLength = o.lensLength;

        // UCS references go through cloneIfNotNull in SharedCreate mode. The lambda also assigns
        // the field, so a value delivered through the callback ends up here as well.
        this.ucsReference = cloneIfNotNull(o.ucsReference, session, DatabaseSession.CreateMode.SharedCreate, v -> ucsReference = v);
        this.baseUcsReference = cloneIfNotNull(o.baseUcsReference, session, DatabaseSession.CreateMode.SharedCreate, v -> baseUcsReference = v);

        cameraPlottable = o.cameraPlottable;

        if (o.extension != null) {
            // The copy gets its own ReferenceProperties, built from the source's extension and the
            // session.
            extension = new ReferenceProperties(o.extension, session);
        }
        if (o.backgroundReference != null) {
            // The background handle is assigned only when the session passes the copied reference
            // to this callback.
            session.copyReference(o.backgroundReference, DatabaseSession.CreateMode.SharedCreate, (original, result) -> ViewRecord.this.backgroundReference = result);
        }
    }

    @Override
    protected void collectHandles(final CopyVisitor visitor) {
        super.collectHandles(visitor);
        // Registers the UCS and background references with the copy visitor; any of the three may
        // be null.
        visitor.addObject(ucsReference);
        visitor.addObject(baseUcsReference);
        visitor.add(backgroundReference);
    }

    public ViewRecord cloneInto(Drawing targetDrawing) {
        // This creates nothing. It returns the view already registered in the target drawing
        // under this record's name.
        final var table = targetDrawing.findView(getEntryName());
        return table;
    }

    /**
     * createEmpty calls this, so a subclass can override it to supply its own type.
     */
    protected ViewRecord newInstance(final Drawing targetDrawing) {
        return new ViewRecord(targetDrawing);
    }

    ViewRecord(final Drawing drawing) {
        super(drawing);
        // Render mode and orthographic type start non-null because writeTo calls ordinal on both
        // whenever it writes them.
        renderMode = ViewportRenderMode.Optimized2D;
        orthographicType = UcsRecord.OrthoType.None;
    }

    protected ViewRecord(final String name, final Drawing drawing) {
        super(name, drawing);
        renderMode = ViewportRenderMode.Optimized2D;
        orthographicType = UcsRecord.OrthoType.None;
    }


    @Override
    public boolean readRecord(final ParseContext context) {
        // The extension is created only when the parse context has
        // ReferenceProperties.DEFAULT_STATE. Otherwise it stays null, and the read methods skip
        // it.
        if (context.has(ReferenceProperties.DEFAULT_STATE)) {
            extension = new ReferenceProperties();
        }
        return true;
    }

    @Override
    public boolean readDouble(final short groupCode, final double value, final ParseContext context) {
        // Group codes follow one pattern. The last digit picks the point: 0 is the center, 1 the
        // direction and 2 the target, or, in the 110s, the UCS origin, X axis and Y axis. The tens
        // digit picks the axis, so 121 sets ucsXAxis.y. The center is 2D, so there is no group 30.
        switch (groupCode) {
            case 10:
                centerPoint.x = value;
                return true;
            case 11:
                viewDirection.x = value;
                return true;
            case 12:
                target.x = value;
                return true;
            case 20:
                centerPoint.y = value;
                return true;
            case 21:
                viewDirection.y = value;
                return true;
            case 22:
                target.y = value;
                return true;
            case 31:
                viewDirection.z = value;
                return true;
            case 32:
                target.z = value;
                return true;
            case 40:
                height = value;
                return true;
            case 41:
                width = value;
                return true;
            case 42:
                focalLength = value;
                return true;
            case 43:
                frontClip = value;
                return true;
            case 44:
                backClip = value;
                return true;
            case 50:
                // The twist is stored as an Angle built from the raw double.
                twistAngle = Angle.of(value);
                return true;
            case 110:
                ucsOrigin.x = value;
                return true;
            case 111:
                ucsXAxis.x = value;
                return true;
            case 112:
                ucsYAxis.x = value;
                return true;
            case 120:
                ucsOrigin.y = value;
                return true;
            case 121:
                ucsXAxis.y = value;
                return true;
            case 122:
                ucsYAxis.y = value;
                return true;
            case 130:
                ucsOrigin.z = value;
                return true;
            case 131:
                ucsXAxis.z = value;
                return true;
            case 132:
                ucsYAxis.z = value;
                return true;
            case 146:
                lensLength = value;
                return true;
            default:
                // Unhandled codes go to the extension first and reach the superclass only if the
                // extension returns false. Every read method here uses the same chain.
                return (extension == null)
                        ? super.readDouble(groupCode, value, context)
                        : extension.readDouble(groupCode, value, context) || super.readDouble(groupCode, value, context);
        }
    }

    @Override
    public boolean readShort(final short groupCode, final short value, final ParseContext context) {
        switch (groupCode) {
            case 71:
                viewMode = ViewportStatusFlag.fromValue(value);
                return true;
            case 72:
                // Any nonzero value counts as true, both here and for group 73.
                perspective = value != 0;
                return true;
            case 73:
                cameraPlottable = value != 0;
                return true;
            case 79:
                orthographicType = UcsRecord.OrthoType.fromCode(value);
                return true;
            case 281:
                renderMode = ViewportRenderMode.fromIndex(value);
                return true;
            default:
                return (extension == null)
                        ? super.readShort(groupCode, value, context)
                        : extension.readShort(groupCode, value, context) || super.readShort(groupCode, value, context);
        }
    }

    @Override
    public boolean readString(final short groupCode, final String value, final ParseContext context) {
        switch (groupCode) {
            case 345: {
                // A zero handle means no UCS and leaves the field unchanged. A handle the context
                // already knows is resolved at once; otherwise the field is filled when the
                // context resolves that handle.
                final Long handleValue = Handle.parseHandle(value);
                if (handleValue != 0L) {
                    final Handle handle = context.lookup(handleValue);
                    if (handle != null) {
                        ucsReference = handle.getObject(UcsRecord.class);
                    } else {
                        context.whenResolved(handleValue, p -> {
                            ucsReference = p.getObject(UcsRecord.class);
                        });
                    }
                }
                return true;
            }
            case 346: {
                final Long handleValue = Handle.parseHandle(value);
                if (handleValue != 0L) {
                    final Handle handle = context.lookup(handleValue);
                    if (handle != null) {
                        baseUcsReference = handle.getObject(UcsRecord.class);
                    } else {
                        context.whenResolved(handleValue, p -> {
                            baseUcsReference = p.getObject(UcsRecord.class);
                        });
                    }
                }
                return true;
            }
            case 361: {
                final Long handleValue = Handle.parseHandle(value);
                if (handleValue != 0L) {
                    // Unlike groups 345 and 346, the background handle is never looked up
                    // directly. It is always assigned through whenResolved and is kept as the
                    // Handle itself, not as an object.
                    context.whenResolved(handleValue, p -> backgroundReference = p);
                }
                return true;
            }
            default:
                return (extension == null)
                        ? super.readString(groupCode, value, context)
                        : extension.readString(groupCode, value, context) || super.readString(groupCode, value, context);
        }
    }

    @Override
    public boolean readInt(final short groupCode, final int value, final ParseContext context) {
        // No integer codes are handled here, so every value follows the extension-then-superclass
        // chain.
        return (extension == null)
                ? super.readInt(groupCode, value, context)
                : extension.readInt(groupCode, value, context) || super.readInt(groupCode, value, context);
    }

    public void setHeight(final double height) {
        if (height != this.height) {
            final double oldHeight = this.height;
            this.height = height;
            // Only a differing height fires an event. The test is an exact double comparison, so
            // 1.0 against 1.0000001 counts as a change.
            fireChange("AC.VIEW.height", oldHeight, this.height);
        }
    }

    public void setWidth(final double width) {
        if (width != this.width) {
            final double oldWidth = this.width;
            this.width = width;
            fireChange("AC.VIEW.width", oldWidth, width);
        }
    }

    public void setCenterPoint(final Coord2D center) {
        if (!Geometries.equalPoints(center, this.centerPoint)) {
            // The old center is copied before set. Because centerPoint is updated in place, the
            // event would otherwise report the new value as the old one.
            final PlanePointImpl oldCenter = new PlanePointImpl(this.centerPoint);
            this.centerPoint.set(center);
            fireChange("AC.VIEW.center", oldCenter, center);
        }
    }

    @Override
    public Point3 getCenter() {
        // Returns center, which is not a field declared in this class; centerPoint is exposed
        // through getFitTolerance.
        return center;
    }

    @Override
    public double getWidth() {
        // The width is fixed at 1.0, and getHeight returns the height relative to it.
        return 1.0;
    }

    @Override
    public double getHeight() {
        // The ratio of the stored height to the stored width: a view 10 high and 20 wide gives
        // 0.5. A zero width follows double division and gives infinity or NaN.
        return height / width;
    }

    /**
     * These accessors feed writeTo. getViewHeight gives the height (group 40), getFitTolerance the
     * 2D center (10), getFar the width (41), getMatrix the direction (11), getOrigin the target
     * (12), getScale the focal length (42), getAspectRatio the front clip (43), getNear the back
     * clip (44) and getPaint the twist (50).
     */
    @Override
    public PlanePoint getFitTolerance() {
        return centerPoint;
    }

    @Override
    public double getViewHeight() {
        return height;
    }

    @Override
    public double getFar() {
        return width;
    }

    @Override
    public Vector3D getMatrix() {
        return viewDirection;
    }

    public void setViewDirection(final Vector3D direction) {
        if (!Geometries.equalPoints((Coord3D) direction, (Coord3D) this.viewDirection)) {
            // The old direction is copied for the event before the in-place set, as in
            // setCenterPoint.
            final Vector3 oldDirection = new Vector3(viewDirection);
            this.viewDirection.set((Coord3D) direction);
            fireChange("AC.VIEW.viewDirection", oldDirection, direction);
        }
    }

    @Override
    public Point3 getOrigin() {
        return target;
    }

    public void setTarget(final Point3 target) {
        if (!Geometries.equalPoints(target, this.target)) {
            final Point3Impl oldTarget = new Point3Impl(this.target);
            this.target.set(target);
            fireChange("AC.VIEW.target", oldTarget, target);
        }
    }

    @Override
    public double getScale() {
        return focalLength;
    }

    public void setFocalLength(final double focalLength) {
        if (focalLength != this.focalLength) {
            final double oldFocal = this.focalLength;
            this.focalLength = focalLength;
            fireChange("AC.VIEW.focus", oldFocal, focalLength);
        }
    }


    @Override
    public double getAspectRatio() {
        return frontClip;
    }

    public void setFrontClip(final double frontClip) {
        if (frontClip != this.frontClip) {
            final double oldFront = this.frontClip;
            this.frontClip = frontClip;
            fireChange("AC.VIEW.frontClipDistance", oldFront, frontClip);
        }
    }

    @Override
    public double getNear() {
        return backClip;
    }

    public void setBackClip(final double backClip) {
        if (backClip != this.backClip) {
            final double oldBack = this.backClip;
            this.backClip = backClip;
            fireChange("AC.VIEW.backClipDistance", oldBack, backClip);
        }
    }

    @Override
    public Angle getPaint() {
        return twistAngle;
    }

    public void setTwistAngle(final Angle twistAngle) {
        if (!this.twistAngle.equals(twistAngle)) {
            final Angle oldTwist = this.twistAngle;
            this.twistAngle = twistAngle;
            fireChange("AC.VIEW.viewTwistAngle", oldTwist, twistAngle);
        }
    }

    @Override
    public Iterables<ViewportStatusFlag> getStatusFlags() {
        return getViewModeFlags();
    }

    public Iterables<ViewportStatusFlag> getViewModeFlags() {
        return viewMode;
    }

    public void setViewMode(final Iterables<ViewportStatusFlag> value) {
        if (!value.equals(viewMode)) {
            final Iterables<ViewportStatusFlag> oldMode = viewMode;
            viewMode = value;
            fireChange("AC.VIEW.viewMode", oldMode, value);
        }
    }

    public ViewportRenderMode getRenderMode() {
        return renderMode;
    }

    public void setRenderMode(final ViewportRenderMode value) {
        if (value != renderMode) {
            final ViewportRenderMode oldMode = renderMode;
            renderMode = value;
            fireChange("AC.VIEW.renderMode", oldMode, value);
        }
    }

    public boolean isPerspective() {
        return perspective;
    }

    public void setPerspective(final boolean perspective) {
        // The perspective flag and the setters below, up to setCameraPlottable, assign directly
        // without firing change events.
        this.perspective = perspective;
    }

    public Point3 getUcsOrigin() {
        return ucsOrigin;
    }

    public void setUcsOrigin(final Point3 value) {
        // The UCS origin and axes are final and are updated in place with set.
        ucsOrigin.set(value);
    }

    public Vector3D getUcsXAxis() {
        return ucsXAxis;
    }


    public void setUcsXAxis(final Vector3D value) {
        ucsXAxis.set((Coord3D) value);
    }

    public Vector3D getUcsYAxis() {
        return ucsYAxis;
    }

    public void setUcsYAxis(final Vector3D value) {
        ucsYAxis.set((Coord3D) value);
    }

    public UcsRecord.OrthoType getOrthographicType() {
        return orthographicType;
    }

    public void setOrthographicType(final UcsRecord.OrthoType value) {
        orthographicType = value;
    }

    public double getLensLength() {
        return lensLength;
    }

    public void setLensLength(final double value) {
        lensLength = value;
    }

    public void setUcsReference(final UcsRecord ucs) {
        this.ucsReference = ucs;
    }

    public void setBaseUcsReference(final UcsRecord ucs) {
        this.baseUcsReference = ucs;
    }

    public void setCameraPlottable(final boolean value) {
        if (value != cameraPlottable) {
            cameraPlottable = value;
            // The method returns early when nothing changes, so the old value is always the
            // opposite of the new one.
            fireChange("AC.VIEW.cameraPlottable", !value, value);
        }
    }

    @Override
    public boolean isPaperSpaceView() {
        // The record is a paper space view exactly when its flags contain ViewTargetPaper.
        return flags.contains(XRefState.ViewTargetPaper);
    }

    @Override
    public String getTypeName() {
        return "VIEW";
    }

    @Override
    public String getClassName() {
        return "AcDbViewTableRecord";
    }

    @Override
    public void writeTo(final TrackingWriter t) {
        // Group order is fixed. Shared record fields come first, then height 40, center 10, width
        // 41, direction 11, target 12, focal length 42, clips 43 and 44, twist 50 (with 0.0 as the
        // value compared against), and the view mode flags under 71.
        writeFields(t);
        t.writeDouble(40, getViewHeight());
        t.writePoint2D(10, getFitTolerance());
        t.writeDouble(41, getFar());
        t.writeVector(11, getMatrix());
        t.writePoint(12, getOrigin());
        t.writeDouble(42, getScale());
        t.writeDouble(43, getAspectRatio());
        t.writeDouble(44, getNear());
        t.writeAngle(50, getPaint(), 0.0);
        t.writeInt(71, getViewModeFlags().encodeWith(ViewportLike.ViewportStatusFlag.defaultFlagSet));
        // Render mode and perspective are written only for drawings reporting isAcadVersion, and
        // the UCS block only when the view is perspective. Render mode and orthographic type go
        // out as enum ordinals.
        if (getDrawing().isAcadVersion()) {
            t.writeInt(281, getRenderMode().ordinal());
            t.writeBoolean(72, isPerspective());
            if (isPerspective()) {
                t.writePoint(110, getUcsOrigin());
                t.writeVector(111, getUcsXAxis());
                t.writeVector(112, getUcsYAxis());
                t.writeInt(79, getOrthographicType().ordinal());
                t.writeDouble(146, getLensLength());
                if (ucsReference != null) {
                    t.writeHandle(345, ucsReference);
                }
                // The base UCS is written only with an orthographic type other than None, so a
                // view of type None writes no group 346 even when it has a base UCS.
                if (baseUcsReference != null && getOrthographicType() != UcsRecord.OrthoType.None) {
                    t.writeHandle(346, baseUcsReference);
                }
            }
        }

        // Camera plottability, extension data and the background handle are written only from the
        // DEFAULT_STATE version on. Groups 73 and 361 go through the IfChanged writers, compared
        // against false and null.
        if (t.getVersion().isAtLeast(ReferenceProperties.DEFAULT_STATE)) {
            t.writeBooleanIfChanged(73, cameraPlottable, false);
            if (extension != null) {
                extension.writeTo(t);
            }
            t.writeHandleIfChanged(361, backgroundReference, null);
        }

        writeXData(t);
    }

    @Override
    public void accept(final TableRecordVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public boolean visit(final TableRecordVisitor visitor) {
        return visitor.accepts(this);
    }

    @Override
    public ClashKind getClashKind() {
        // Looks up this record's own name, so a record already in the view table under that name
        // reports ForbiddenClash.
        return isClashingWith(getEntryName()) ? ClashKind.ForbiddenClash : ClashKind.NoClash;
    }

    @Override
    public boolean isClashingWith(final String testName) {
        return getDrawing().getTables()
                .getViewTable().containsName(testName);
    }

    @Override
    public Iterable<XRefState> getXrefStates() {
        return requiredFeatures;
    }

    @Override
    public void collectProperties(final Consumer targetMap) {
        super.collectProperties(targetMap);
        targetMap.accept(PropertyFactory.createCoded(
                "infVIEWheight", height, 40));
        targetMap.accept(PropertyFactory.createCoded(
                "infVIEWwidth", width, 41));
        targetMap.accept(PropertyFactory.createPairCoded(
                "infVIEWcenterPoint", centerPoint, 10));
        targetMap.accept(PropertyFactory.createEntityCoded(
                "infVIEWdirection", viewDirection, 11));
        targetMap.accept(PropertyFactory.createElementCoded(
                "infVIEWtarget", target, 12));
        targetMap.accept(PropertyFactory.createCoded(
                "infVIEWfocus", focalLength, 42));
        targetMap.accept(PropertyFactory.createCoded(
                "infVIEWfrontClipDist", frontClip, 43));
        targetMap.accept(PropertyFactory.createCoded(
                "infVIEWbackClipDist", backClip, 44));
        targetMap.accept(PropertyFactory.createCoded(
                "infVIEWtwist", twistAngle, 50));

        // The status bits property offers every ViewportStatusFlag as a choice, with no
        // allowed-flags filter like the one vertices use.
        final Iterables viewportMask = getStatusFlags();
        targetMap.accept(PropertyFactory.createGroupedSingle(
                "infVIEWPORTstatusBits", viewportMask, new EnumBitMaskProvider(ViewportStatusFlag.values(), viewportMask), 71));
        targetMap.accept(PropertyFactory.createCoded(
                "infVIEWPORTrenderMode", renderMode.getLabel(), 281));
    }

    @Override
    public Category getCategory() {
        return Category.Substantial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return getDependencies();
    }

    @Override
    protected ViewRecord createEmpty(Drawing targetDrawing) {
        return newInstance(targetDrawing);
    }

    @Override
    public ViewRecord createEntity(Drawing targetDrawing) {
        // Like cloneInto, this returns the entry already in the target's view table under this
        // name instead of a new record; createEmpty is the method that builds one.
        return targetDrawing.getTables().getViewTable().getEntry(getEntryName());
    }

    /**
     * The XRef states this record reports: ViewTargetPaper, followed by the inherited XREF_STATES.
     */
    private static final Iterable<XRefState> requiredFeatures =
            Lists.concat(
                    Lists.of(XRefState.ViewTargetPaper),
                    XREF_STATES
            );

    private double height;
    private double width;
    /**
     * The final point and vector fields are mutated in place by parsing, copying and setters, and
     * the getters return these same objects.
     */
    private final MutablePoint centerPoint = new MutablePoint();
    /**
     * A view looks along the Z axis until group 11, 21 or 31 changes it; the UCS axes start as X
     * and Y.
     */
    private final MutableVector3D viewDirection = new MutableVector3D(Vector3D.Z_AXIS);
    private final Point3D target = new Point3D(); // 0, 0, 0
    private double focalLength;
    private double frontClip;
    private double backClip;
    private Angle twistAngle = Angle.ZERO;
    /**
     * View mode starts as ViewportStatusFlag.flagSet, not as an empty set.
     */
    private Iterables<ViewportStatusFlag> viewMode = ViewportStatusFlag.flagSet;
    private ViewportRenderMode renderMode;
    private boolean perspective;
    private final Point3D ucsOrigin = new Point3D();
    private final MutableVector3D ucsXAxis = new MutableVector3D(Vector3D.X_AXIS);
    private final MutableVector3D ucsYAxis = new MutableVector3D(Vector3D.Y_AXIS);
    private UcsRecord.OrthoType orthographicType;
    private double lensLength;
    private UcsRecord ucsReference;
    private UcsRecord baseUcsReference;
    private boolean cameraPlottable;
    /**
     * Null unless readRecord created it or copyFrom copied one; every read method and writeTo
     * check for null before using it.
     */
    private ReferenceProperties extension;
    /**
     * Kept as a Handle, not a resolved object, and written under 361 only in versions from
     * DEFAULT_STATE on.
     */
    private Handle backgroundReference;
}
