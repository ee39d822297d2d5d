/*
 * Holds one VPORT table record: the viewport window corners, view center, snap and grid settings,
 * view direction and target, clip distances, angles, status flags, UCS data and optional lighting
 * properties. readDouble, readShort and readString route each DXF group code to its field. A code
 * a method does not handle goes first to the lighting properties, if readRecord created them, and
 * otherwise to the base class. writeDxf writes the same codes back, and writes the newer ones only
 * for sufficiently recent DXF versions. copyFrom deep-copies the geometry, clones the UCS
 * references through the database session, and rebuilds the lighting properties. onActivate and
 * onDeactivate attach and detach the lighting's shadow style.
 */
package de.torrino.ac.database;

import java.util.function.Consumer;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.util.Iterables;

import unnamed.Angle;
import unnamed.MutableVector2;
import unnamed.MutablePoint;
import unnamed.ParseContext;
import unnamed.MutableVector3D;
import unnamed.TupleLike;
import unnamed.Vector4Like;
import unnamed.PlanePoint;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.PreparationListener;
import unnamed.TrackingWriter;
import unnamed.Vector2;
import unnamed.Vector3D;

/**
 * A viewport table record ({@code VPORT}).
 */
public class ViewportEntity extends FlaggedObject implements ViewportLike {

    /**
     * Together with upperRight, this defines the viewport window used by getCenter, getWidth and
     * getHeight. With the defaults (0,0) and (1,1), the width and height are both 1 and the center
     * is (0.5, 0.5, 0).
     */
    private MutablePoint lowerLeft = new MutablePoint() /*pos=x10y20*/;
    private MutablePoint upperRight = new MutablePoint(1.0, 1.0) /*pos=x11y21*/;
    private MutablePoint center = new MutablePoint() /*pos=x12y22*/;
    private MutablePoint snapBase = new MutablePoint() /*pos=x13y23*/;
    private MutableVector2 snapSpacing = new MutableVector2() /*pos=x14y24*/;
    private MutableVector2 gridSpacing = new MutableVector2() /*pos=x15y25*/;
    /**
     * Defaults to the +Z axis (0,0,1), and getMatrix returns this object itself, not a copy.
     */
    private MutableVector3D viewDirection = new MutableVector3D(0.0, 0.0, 1.0) /*pos=x16y26z36 init=0,0,1*/;
    private Point3D viewTarget = new Point3D() /*pos=x17y27z37*/;
    private double viewHeight /*pos=40*/;
    private double aspectRatio /*pos=41*/;
    /**
     * Defaults to 50, and getScale returns this value.
     */
    private double frontClipDist = 50.0 /*pos=42 init=50*/;
    private double backClipDist /*pos=43*/;
    private double twist /*pos=44*/;
    private Angle snapAngle = Angle.ZERO /*pos=50 init=0*/;
    /**
     * The constructor sets this to Angle.ZERO. setTwistAngle calls equals on the current value, so
     * the field must never be null.
     */
    private Angle twistAngle /*pos=51 init=0*/;
    /**
     * Flags start from flagSet, but they are written as a bit mask relative to
     * defaultFlagSet.
     */
    private Iterables<ViewportStatusFlag> statusFlags = ViewportStatusFlag.flagSet /*pos=71*/;
    /**
     * The constructor sets this to 1000.
     */
    private short circleZoom /*pos=72*/;
    private boolean ucsIconVisible = true /*pos=73*/;
    /**
     * The constructor sets this to AT_ORIGIN, and it is written as code 74.
     */
    private Iterables<ViewVisibility> viewVisibility;
    private boolean snapEnabled;
    private boolean gridEnabled;
    /**
     * snapStyle, side, renderMode and orthoType get defaults in the constructor. writeDxf calls
     * ordinal() on each of them, so they must be non-null whenever the record is written.
     */
    private SnapStyle snapStyle;
    private Side side;
    private ViewportLike.ViewportRenderMode renderMode;
    private boolean ucsPerViewport;
    /**
     * ucsOrigin, ucsXAxis and ucsYAxis are null until their groups are read or a setter sets them.
     * A null value means writeDxf leaves those groups out.
     */
    private Point3D ucsOrigin;
    private MutableVector3D ucsXAxis;
    private MutableVector3D ucsYAxis;
    private UcsRecord.OrthoType orthoType;
    private double lensLength;
    /**
     * ucs and baseUcs are filled from handle codes 345 and 346. If the handle is not yet known
     * when the group is read, the field is set later by a callback.
     */
    private UcsRecord ucs;
    private UcsRecord baseUcs;
    /**
     * Created only by readRecord when the parse context allows ReferenceProperties.DEFAULT_STATE.
     * Every method that uses it first checks for null.
     */
    private LightingProperties lightingProperties;

    /**
     * Creates a new instance of this class.
     *
     * @param c the drawing
     */
    protected ViewportEntity(Drawing c) {
        // Delegates to the owner constructor with an empty owner string.
        this("", c);
    }

    /**
     * Creates a new instance of this class.
     *
     * @param owner the owner
     * @param c     the drawing
     */
    protected ViewportEntity(String owner, Drawing c) {
        // These assignments give defaults to the fields that have no initializer in their
        // declaration.
        super(owner, c);
        this.twistAngle = Angle.ZERO;
        this.renderMode = ViewportLike.ViewportRenderMode.Optimized2D;
        this.orthoType = UcsRecord.OrthoType.None;
        this.snapStyle = SnapStyle.Standard;
        this.side = Side.Left;
        this.circleZoom = 1000;
        this.viewVisibility = ViewVisibility.AT_ORIGIN;
        this.gridEnabled = true;
    }

    /** Returns an independent copy of a possibly {@code null} point. */
    private static MutablePoint copyPoint(final MutablePoint p) {
        // The cast selects the TupleLike copy constructor, so the new point does not share state
        // with p.
        return p == null ? null : new MutablePoint((TupleLike) p);
    }

    /** Returns an independent copy of a possibly {@code null} 2D direction. */
    private static MutableVector2 copyDirection(final MutableVector2 d) {
        return d == null ? null : new MutableVector2(d.getX(), d.getY());
    }

    /** Returns an independent copy of a possibly {@code null} 3D point. */
    private static Point3D copyPoint3(final Point3D p) {
        return p == null ? null : new Point3D((Vector4Like) p);
    }

    /** Returns an independent copy of a possibly {@code null} 3D vector. */
    private static MutableVector3D copyVector(final MutableVector3D v) {
        // The cast requires copy() to return a MutableVector3D for any vector stored in these
        // fields.
        return v == null ? null : (MutableVector3D) v.copy();
    }

    /**
     * Copies the contents of another object to this object.
     *
     * @param _other   the object to take the data from
     * @param _context the context that regulates the clone process
     */
    @Override
    protected void copyFrom(final CopyTarget _other, final DatabaseSession _context) {
        super.copyFrom(_other, _context);

        final ViewportEntity other = (ViewportEntity)_other;

        // Points and vectors are copied so that the two records never share mutable geometry. A
        // null source stays null.
        lowerLeft = copyPoint(other.lowerLeft /*x10y20*/);
        upperRight = copyPoint(other.upperRight /*x11y21*/);
        center = copyPoint(other.center /*x12y22*/);
        snapBase = copyPoint(other.snapBase /*x13y23*/);
        snapSpacing = copyDirection(other.snapSpacing /*x14y24*/);
        gridSpacing = copyDirection(other.gridSpacing /*x15y25*/);
        viewDirection = copyVector(other.viewDirection /*x16y26z36 init=0,0,1*/);
        viewTarget = copyPoint3(other.viewTarget /*x17y27z37*/);
        viewHeight = other.viewHeight /*pos=40*/;
        aspectRatio = other.aspectRatio /*pos=41*/;
        frontClipDist = other.frontClipDist /*pos=42 init=50*/;
        backClipDist = other.backClipDist /*pos=43*/;
        twist = other.twist /*pos=44*/;
        // Angles, flag sets and enum values are assigned by reference, not copied.
        snapAngle = other.snapAngle /*pos=50 init=0*/;
        twistAngle = other.twistAngle /*pos=51 init=0*/;
        statusFlags = other.statusFlags /*pos=71*/;
        circleZoom = other.circleZoom /*pos=72*/;
        ucsIconVisible = other.ucsIconVisible /*pos=73*/;
        viewVisibility = other.viewVisibility /*pos=74*/;
        snapEnabled = other.snapEnabled /*pos=75*/;
        gridEnabled = other.gridEnabled /*pos=76*/;
        snapStyle = other.snapStyle /*pos=77*/;
        side = other.side /*pos=78*/;
        renderMode = other.renderMode /*pos=281*/;
        ucsPerViewport = other.ucsPerViewport /*pos=65*/;
        ucsOrigin = copyPoint3(other.ucsOrigin /*pos=110, 120, 130*/);
        ucsXAxis = copyVector(other.ucsXAxis /*pos=111, 121, 131*/);
        ucsYAxis = copyVector(other.ucsYAxis /*pos=112, 122, 132*/);
        orthoType = other.orthoType /*pos=79*/;
        lensLength = other.lensLength /*pos=146*/;
        // Both UCS references are cloned through the session with SharedCreate. The lambda lets
        // cloneIfNotNull set the field itself.
        ucs = cloneIfNotNull(other.ucs /*pos=345*/, _context, DatabaseSession.CreateMode.SharedCreate, c -> this.ucs = c);
        baseUcs = cloneIfNotNull(other.baseUcs /*pos=346*/, _context, DatabaseSession.CreateMode.SharedCreate, c -> this.baseUcs = c);

        // If the source has no lighting properties, this record's field is left unchanged.
        if (other.lightingProperties != null) {
            lightingProperties = new LightingProperties(other.lightingProperties, _context);
        }
    }

    /**
     * Collects the references of this object in the specified visitor.
     *
     * @param v the visitor object to collect the references.
     */
    @Override
    protected void collectHandles(final CopyVisitor v) {
        // Adds both UCS references to the visitor so the copy process can see them; the values are
        // passed as they are, even when null.
        super.collectHandles(v);
        v.addObject(ucs);
        v.addObject(baseUcs);
    }

    public ViewportEntity cloneForOwner(Drawing c) {
        return null;
    }

    protected ViewportEntity cloneFor(Drawing c) {
        return new ViewportEntity(c);
    }

    @Override
    public boolean readRecord(ParseContext q) {
        // This decides for the whole record whether lighting data exists. All later group reads
        // send their unhandled codes to the lighting properties only if this created them.
        if (q.isAllowed(ReferenceProperties.DEFAULT_STATE)) {
            lightingProperties = new LightingProperties(q.getDrawing());
        }

        return true;
    }

    @Override
    public boolean readDouble(short code, double value, ParseContext q) {
        // By DXF convention, a code one ten higher names the next coordinate of the same point
        // (10, 20, 30 are x, y, z). AxisScaling.getAxis picks the coordinate from the code. For
        // example, code 21 sets the second coordinate of upperRight.
        switch (code) {
            case 10:
            case 20:
                lowerLeft.setCoord(AxisScaling.getAxis(code), value);
                return true;
            case 11:
            case 21:
                upperRight.setCoord(AxisScaling.getAxis(code), value);
                return true;
            case 12:
            case 22:
                center.setCoord(AxisScaling.getAxis(code), value);
                return true;
            case 13:
            case 23:
                snapBase.setCoord(AxisScaling.getAxis(code), value);
                return true;
            case 14:
            case 24:
                snapSpacing.setCoordinate(AxisScaling.getAxis(code), value);
                return true;
            case 15:
            case 25:
                gridSpacing.setCoordinate(AxisScaling.getAxis(code), value);
                return true;
            case 16:
            case 26:
            case 36:
                viewDirection.setCoordinate(AxisScaling.getAxis(code), value);
                return true;
            case 17:
            case 27:
            case 37:
                viewTarget.set(AxisScaling.getAxis(code), value);
                return true;
            case 40:
                viewHeight = value;
                return true;
            case 41:
                aspectRatio = value;
                return true;
            case 42:
                frontClipDist = value;
                return true;
            case 43:
                backClipDist = value;
                return true;
            case 44:
                twist = value;
                return true;
            case 50:
                // Both angles are turned into Angle objects with fromRadians.
                snapAngle = Angle.fromRadians(value);
                return true;
            case 51:
                twistAngle = Angle.fromRadians(value);
                return true;
            case 110:
            case 120:
            case 130:
                // The UCS origin and axes are created when their first coordinate arrives, so a
                // null field still means the group never appeared.
                if (ucsOrigin == null) {
                    ucsOrigin = new Point3D();
                }
                ucsOrigin.set(AxisScaling.getAxis(code), value);
                return true;
            case 111:
            case 121:
            case 131:
                if (ucsXAxis == null) {
                    ucsXAxis = new MutableVector3D();
                }
                ucsXAxis.setCoordinate(AxisScaling.getAxis(code), value);
                return true;
            case 112:
            case 122:
            case 132:
                if (ucsYAxis == null) {
                    ucsYAxis = new MutableVector3D();
                }
                ucsYAxis.setCoordinate(AxisScaling.getAxis(code), value);
                return true;
            case 146:
                lensLength = value;
                return true;
            default:
                // The lighting properties get the first chance at the code. Because ||
                // short-circuits, the base class sees the code only if lighting does not handle
                // it. With no lighting properties, the code goes straight to the base class.
                return (lightingProperties == null)
                       ? super.readDouble(code, value, q)
                       : lightingProperties.readDouble(code, value, q) || super.readDouble(code, value, q);
        }
    }

    @Override
    public boolean readString(short code, String value, ParseContext q) {
        switch (code) {
            case 345: {
                Long handle = Handle.parseHandle(value);
                // A handle of 0 means there is no reference, and the field keeps its current
                // value.
                if (handle != 0L) {
                    Handle h = q.lookupHandle(handle);
                    // A handle that is already known is resolved at once. Otherwise a callback
                    // sets ucs when that handle is resolved later. The group counts as handled
                    // either way.
                    if (h != null) {
                        ucs = h.getObject(UcsRecord.class);
                    } else {
                        q.onHandleResolved(handle, h2 -> ucs = h2.getObject(UcsRecord.class));
                    }
                }
                return true;
            }
            case 346: {
                Long handle = Handle.parseHandle(value);
                if (handle != 0L) {
                    Handle h = q.lookupHandle(handle);
                    if (h != null) {
                        baseUcs = h.getObject(UcsRecord.class);
                    } else {
                        q.onHandleResolved(handle, h2 -> baseUcs = h2.getObject(UcsRecord.class));
                    }
                }
                return true;
            }
            default:
                return (lightingProperties == null)
                       ? super.readString(code, value, q)
                       : lightingProperties.readString(code, value, q) || super.readString(code, value, q);
        }
    }

    @Override
    public boolean readShort(short code, short value, ParseContext q) {
        switch (code) {
            case 65:
                // Any nonzero value counts as true; the same holds for codes 73, 75 and 76.
                ucsPerViewport = (value != 0);
                return true;
            case 71:
                // The parsed value replaces the whole flag set rather than adding to it.
                statusFlags = ViewportStatusFlag.fromValue(value);
                return true;
            case 72:
                circleZoom = value;
                return true;
            case 73:
                ucsIconVisible = (value != 0);
                return true;
            case 74:
                viewVisibility = ViewVisibility.fromBits(value);
                return true;
            case 75:
                snapEnabled = (value != 0);
                return true;
            case 76:
                gridEnabled = (value != 0);
                return true;
            case 77:
                snapStyle = SnapStyle.fromIndex(value);
                return true;
            case 78:
                side = Side.fromCode(value);
                return true;
            case 79:
                orthoType = UcsRecord.OrthoType.fromCode(value);
                return true;
            case 281:
                renderMode = ViewportLike.ViewportRenderMode.fromIndex(value);
                return true;
            default:
                return (lightingProperties == null)
                       ? super.readShort(code, value, q)
                       : lightingProperties.readShort(code, value, q) || super.readShort(code, value, q);
        }
    }

    @Override
    public boolean readInt(short code, int value, ParseContext q) {
        // This record has no integer codes of its own, so each value goes to the lighting
        // properties first and then to the base class.
        return (lightingProperties == null)
               ? super.readInt(code, value, q)
               : lightingProperties.readInt(code, value, q) || super.readInt(code, value, q);
    }

    @Override
    public void collectChildren(PreparationListener l) {
        super.collectChildren(l);
        if (lightingProperties != null) {
            // The version check matches the one in writeDxf, so lighting children are collected
            // only when the lighting data will be written.
            if (getDxfVersion().isAtLeast(ReferenceProperties.DEFAULT_STATE)) {
                lightingProperties.collectChildren(l);
            }
        }
    }

    @Override
    public void writeDxf(TrackingWriter t) {
        // The base fields come first and the extended data last, with the viewport groups written
        // in between.
        writeFields(t);
        t.writePoint2D(10, lowerLeft /*x10y20*/);
        t.writePoint2D(11, upperRight /*x11y21*/);
        t.writePoint2D(12, center /*x12y22*/);
        t.writePoint2D(13, snapBase /*x13y23*/);
        t.writeDirection(14, snapSpacing /*x14y24*/);
        t.writeDirection(15, gridSpacing /*x15y25*/);
        t.writeVector3D(16, viewDirection /*x16y26z36 init=0,0,1*/);
        t.writePoint3D(17, viewTarget /*x17y27z37*/);
        t.writeDouble(40, viewHeight /*pos=40*/);
        t.writeDouble(41, aspectRatio /*pos=41*/);
        t.writeDouble(42, frontClipDist /*pos=42 init=50*/);
        t.writeDouble(43, backClipDist /*pos=43*/);
        t.writeDouble(44, twist /*pos=44*/);
        t.writeAngle(50, snapAngle /*pos=50 init=0*/, 0.0);
        t.writeAngle(51, twistAngle /*pos=51 init=0*/, 0.0);
        t.writeShort(71, statusFlags.toBitMask(ViewportStatusFlag.defaultFlagSet));
        t.writeShort(72, circleZoom /*pos=72*/);
        t.writeBoolean(73, ucsIconVisible /*pos=73*/);
        t.writeVisibility(74, viewVisibility /*pos=74*/);
        t.writeBoolean(75, snapEnabled /*pos=75*/);
        t.writeBoolean(76, gridEnabled /*pos=76*/);
        // Enum ordinals are written as the codes, so reordering the constants of SnapStyle, Side,
        // ViewportRenderMode or OrthoType would change the file output.
        t.writeShort(77, snapStyle.ordinal() /*pos=77*/);
        t.writeShort(78, side.ordinal() /*pos=78*/);
        // Codes 281, 65, 110 to 132, 345, 346, 79 and 146 are written only for V2000 and later.
        // Older versions get none of them.
        if (getDxfVersion().isAtLeast(DocumentVersion.V2000)) {
            t.writeShort(281, renderMode.ordinal() /*pos=281*/);
            // Code 65 is written only when ucsPerViewport differs from false.
            t.writeBooleanIfChanged(65, ucsPerViewport /*pos=65*/, false);
            if (ucsOrigin != null) {
                t.writePoint3D(110, ucsOrigin /*pos=110, 120, 130*/);
            }
            if (ucsXAxis != null) {
                t.writeVector3D(111, ucsXAxis /*pos=111, 121, 131*/);
            }
            if (ucsYAxis != null) {
                t.writeVector3D(112, ucsYAxis /*pos=112, 122, 132*/);
            }
            t.writeReference(345, ucs /*pos=345*/, false);
            t.writeReference(346, baseUcs /*pos=346*/, false);
            t.writeShort(79, orthoType.ordinal() /*pos=79*/);
            t.writeDouble(146, lensLength /*pos=146*/);
        }
        // Lighting data needs both an existing lighting object and a DXF version of at least
        // ReferenceProperties.DEFAULT_STATE.
        if (lightingProperties != null) {
            if (getDxfVersion().isAtLeast(ReferenceProperties.DEFAULT_STATE)) {
                lightingProperties.writeTo(t);
            }
        }
        writeXData(t);
    }

    public void setLowerLeft(final PlanePoint v) {
        // Each setter stores a new copy of its argument, so later changes to the caller's object
        // do not affect this record.
        this.lowerLeft = new MutablePoint(v);
    }

    public void setUpperRight(final PlanePoint v) {
        this.upperRight = new MutablePoint(v);
    }

    /**
     * Returns the point halfway between the lower left and the upper right corner.
     *
     * @return the middle of the lower left and upper right corners, with z 0
     */
    @Override
    public Point3 getCenter() {
        // For lowerLeft (0,0) and upperRight (4,2), the result is (2,1,0).
        return new Point3D(0.5 * (lowerLeft.x+upperRight.x), 0.5 * (lowerLeft.y+upperRight.y), 0);
    }

    /**
     * Returns the width of this viewport.
     *
     * @return the width of this viewport
     */
    @Override
    public double getWidth() {
        // Math.abs keeps the width positive even when the corners are swapped. For example, x
        // values 4 and 0 give a width of 4.
        return Math.abs(upperRight.x - lowerLeft.x);
    }

    /**
     * Returns the height of this viewport.
     *
     * @return the height of this viewport
     */
    @Override
    public double getHeight() {
        return Math.abs(upperRight.y - lowerLeft.y);
    }

    /**
     * Returns the view center point.
     *
     * @return the view center point
     */
    @Override
    public PlanePoint getFitTolerance() {
        return this.center;
    }

    public void setCenter(final PlanePoint v) {
        this.center = new MutablePoint(v);
    }

    public void setSnapBase(final PlanePoint v) {
        this.snapBase = new MutablePoint(v);
    }

    public void setSnapSpacing(final Vector2 v) {
        this.snapSpacing = new MutableVector2(v);
    }

    public void setGridSpacing(final Vector2 v) {
        this.gridSpacing = new MutableVector2(v);
    }

    /**
     * Returns the view direction.
     *
     * @return the view direction
     */
    @Override
    public Vector3D getMatrix() {
        return viewDirection;
    }

    public void setViewDirection(final Vector3D v) {
        this.viewDirection = new MutableVector3D(v);
    }

    /**
     * Returns the view target.
     *
     * @return the view target
     */
    @Override
    public Point3 getOrigin() {
        return viewTarget;
    }

    public void setViewTarget(final Point3 v) {
        this.viewTarget = new Point3D(v);
    }

    /**
     * Returns the view height multiplied by the aspect ratio.
     *
     * @return the view height multiplied by the aspect ratio
     */
    @Override
    public double getFar() {
        // For a view height of 10 and an aspect ratio of 1.5, the result is 15.
        return getViewHeight()*getViewAspectRatio();
    }

    /**
     * Returns the view height.
     *
     * @return the view height
     */
    @Override
    public double getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(double v) {
        this.viewHeight = v;
    }

    /**
     * Returns the viewport aspect ratio.
     *
     * @return the viewport aspect ratio
     */
    public double getViewAspectRatio() {
        return aspectRatio;
    }

    public void setAspectRatio(double v) {
        this.aspectRatio = v;
    }

    /**
     * Returns the value of group code 42.
     *
     * @return the value of group code 42
     */
    @Override
    public double getScale() {
        return frontClipDist;
    }

    public void setFrontClipDist(double v) {
        this.frontClipDist = v;
    }

    /**
     * Returns the value of group code 43.
     *
     * @return the value of group code 43
     */
    @Override
    public double getAspectRatio() {
        // getViewAspectRatio, not this method, returns the code 41 aspect ratio.
        return backClipDist;
    }

    public void setBackClipDist(double v) {
        this.backClipDist = v;
    }

    /**
     * Returns the value of group code 44.
     *
     * @return the value of group code 44
     */
    @Override
    public double getNear() {
        return twist;
    }

    public void setTwist(double v) {
        this.twist = v;
    }

    public void setSnapAngle(Angle v) {
        this.snapAngle = v;
    }

    /**
     * Returns the twist angle.
     *
     * @return the twist angle
     */
    @Override
    public Angle getPaint() {
        return twistAngle;
    }

    public void setTwistAngle(Angle v) {
        // The new value is stored only when it differs from the current one, as judged by
        // Angle.equals.
        if (!this.twistAngle.equals(v)) {
            Angle oldTwistAngle = this.twistAngle;
            this.twistAngle = v;
        }
    }

    public void setStatusFlags(Iterables<ViewportStatusFlag> v) {
        this.statusFlags = v;
    }

    public void setCircleZoom(short v) {
        this.circleZoom = v;
    }

    public void setUcsIconVisible(boolean v) {
        this.ucsIconVisible = v;
    }

    public void setViewVisibility(Iterables<ViewVisibility> v) {
        this.viewVisibility = v;
    }

    public void setSnapEnabled(boolean v) {
        this.snapEnabled = v;
    }

    public void setGridEnabled(boolean v) {
        this.gridEnabled = v;
    }

    public void setSnapStyle(SnapStyle v) {
        this.snapStyle = v;
    }

    public void setSide(Side v) {
        this.side = v;
    }

    public void setRenderMode(ViewportLike.ViewportRenderMode v) {
        this.renderMode = v;
    }

    public void setUcsPerViewport(boolean v) {
        this.ucsPerViewport = v;
    }

    public void setUcsOrigin(final Point3 v) {
        // Passing null clears the value, which makes writeDxf leave out the matching group.
        this.ucsOrigin = (v != null ) ? new Point3D(v) : null;
    }

    public void setUcsXAxis(final Vector3D v) {
        this.ucsXAxis = (v != null ) ? new MutableVector3D(v) : null;
    }

    public void setUcsYAxis(final Vector3D v) {
        this.ucsYAxis = (v != null ) ? new MutableVector3D(v) : null;
    }

    public void setOrthoType(UcsRecord.OrthoType v) {
        this.orthoType = v;
    }

    public void setUcs(UcsRecord v) {
        this.ucs = v;
    }

    public void setBaseUcs(UcsRecord v) {
        this.baseUcs = v;
    }

    @Override
    public Iterables<ViewportStatusFlag> getStatusFlags() {
        return statusFlags;
    }

    /**
     * Returns whether this is a paper space view.
     *
     * @return always <code>false</code>
     */
    @Override
    public boolean isPaperSpaceView() {
        return false;
    }

    @Override
    public String getName() {
        // Every viewport record returns the same constant; the record's own name comes from
        // getEntryName, which getLabel uses.
        return "VPORT";
    }

    /**
     * Returns the name of this viewport record as its label.
     */
    @Override
    public String getLabel() {
        return getEntryName();
    }

    @Override
    public String getClassName() {
        return "AcDbViewportTableRecord";
    }

    @Override
    public void accept(TableRecordVisitor v) {
        v.visit(this);
    }

    @Override
    public boolean visit(TableRecordVisitor v) {
        return v.accepts(this);
    }

    @Override
    public NamedEntity.ClashKind getClashKind() {
        // VPORT name clashes are allowed
        return isClashingWith(getEntryName()) ? NamedEntity.ClashKind.AllowedClash : NamedEntity.ClashKind.NoClash;
    }

    @Override
    public boolean isClashingWith(String newName) {
        // Only the drawing's vports table is searched.
        return getDrawing().getTables().vportsTable().containsName(newName);
    }

    @Override
    public void collectProperties(Consumer objectConsumer) {
        super.collectProperties(objectConsumer);
        objectConsumer.accept(PropertyFactory.create("infVPORTlowerLeft", lowerLeft, 10));
        objectConsumer.accept(PropertyFactory.create("infVPORTupperRight", upperRight, 11));
        objectConsumer.accept(PropertyFactory.create("infVIEWcenterPoint", center, 12));
        objectConsumer.accept(PropertyFactory.create("infVIEWdirection", viewDirection, 16));
        objectConsumer.accept(PropertyFactory.create("infVIEWtarget", viewTarget, 17));
        // The width is derived as viewHeight times aspectRatio, the same product getFar returns.
        // For example, 10 and 1.5 give 15.
        objectConsumer.accept(PropertyFactory.create("infVIEWPORTwidth", Double.valueOf(viewHeight * aspectRatio)));
        objectConsumer.accept(PropertyFactory.create("infVIEWPORTheight", Double.valueOf(viewHeight), new int[]{40}));
        objectConsumer.accept(PropertyFactory.create("infVPORTaspectRatio", Double.valueOf(aspectRatio), new int[]{41}));
        objectConsumer.accept(PropertyFactory.create("infVIEWfrontClipDist", Double.valueOf(backClipDist), new int[]{43}));
        objectConsumer.accept(PropertyFactory.create("infVIEWbackClipDist", Double.valueOf(twist), new int[]{44}));
        objectConsumer.accept(PropertyFactory.create("infVIEWtwist", twistAngle, new int[]{50}));
        final Iterables<ViewportStatusFlag> statusBits = getStatusFlags();
        // The provider gets every ViewportStatusFlag value together with the current set.
        objectConsumer.accept(PropertyFactory.create("infVIEWPORTstatusBits", statusBits, new EnumBitMaskProvider<>(ViewportStatusFlag.values(), statusBits), 71));
        objectConsumer.accept(PropertyFactory.create("infVIEWPORTrenderMode", renderMode.getLabel(), new int[]{281}));
    }

    @Override
    public Category getCategory() {
        return Category.Substantial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        // The display flags come from getDependencies and are not a fixed set.
        return getDependencies();
    }

    @Override
    protected void onActivate() {
        // The shadow style is attached after the base class activates, and detached before the
        // base class deactivates.
        super.onActivate();
        if (lightingProperties != null) {
            lightingProperties.attachShadowStyle();
        }
    }

    @Override
    protected void onDeactivate() {
        if (lightingProperties != null) {
            lightingProperties.detachShadowStyle();
        }
        super.onDeactivate();
    }

    @Override
    protected CopyTarget createEmpty(Drawing c) {
        // The empty record uses the constructor defaults and no lighting properties; copyFrom then
        // overwrites the fields.
        return cloneFor(c);
    }

    @Override
    public CopyTarget createEntity(Drawing c) {
        return cloneForOwner(c);
    }

}
