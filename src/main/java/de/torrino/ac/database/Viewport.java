/*
 * Models a viewport entity: where it sits on the sheet (center, width, height), the view it shows
 * (target, direction, twist, height, clip distances, focal length), snap and grid settings, frozen
 * layers and UCS data. While parsing, readEntityHeader first decides whether a LightingProperties
 * extension exists. The readX methods then take one group code at a time and pass unhandled codes
 * to that extension before the base class. validate then calls readMviewRecord, which for files
 * older than V2000 fills the same fields from the MVIEW extended data. writeDxf is the reverse
 * path: it writes group codes for ACAD drawings and otherwise rebuilds the MVIEW record. copyFrom,
 * collectChildren and the lifecycle hooks keep frozen layers, UCS records and the extension's
 * shadow style matched to the drawing that holds the viewport.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.BlockTableRecord;

import de.torrino.ac.db.DbObject;
import de.torrino.ac.db.RegisteredCloneListener;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.DocumentException;
import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import de.torrino.i18n.Messages;
import de.torrino.util.Iterables;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.function.Consumer;

import unnamed.Angle;
import unnamed.Countable;
import unnamed.MutableVector2;
import unnamed.ParseContext;
import unnamed.TrackingWriter;
import unnamed.EedContainer;
import unnamed.EedEntry;
import unnamed.EedEntryFactory;
import unnamed.EedEntryList;
import unnamed.EedGroup;
import unnamed.EedList;
import unnamed.ElementAccess;
import unnamed.MutablePoint;
import unnamed.MutableVector3D;
import unnamed.PlanePoint;
import unnamed.Point3;
import unnamed.Point3D;
import unnamed.PreparationListener;
import unnamed.Sink3D;
import unnamed.Tag;
import unnamed.Transform;
import unnamed.Vector2;
import unnamed.Vector3D;

/**
 * Setters and copyFrom store their own copies of points and vectors, and getCenter hands out a
 * copy, so a caller's later changes do not reach these fields through those paths.
 */
public class Viewport
    extends Entity<Viewport>
    implements ViewportLike
{

    /**
     * Filled one coordinate at a time from codes 10, 20 and 30 and written back as a single point
     * under code 10.
     */
    private Point3D centerPoint = new Point3D();

    private double width;

    private double height;

    /**
     * Starts at 1. collectProperties shows -1 as invisible, 0 as off and any other value as on
     * with its number, but only for versions before R13.
     */
    private short status = 1;

    private short viewportId;

    /**
     * A 2D point filled from codes 12 and 22 and written with writePoint2D under code 12; it is
     * also slots 9 and 10 of the MVIEW record.
     */
    private MutablePoint viewCenter;

    private MutablePoint snapBase;

    /**
     * Both are 2D vectors from codes 14/24 and 15/25, and they are also slots 25 and 27 of the
     * MVIEW record.
     */
    private MutableVector2 snapSpacing;
    private MutableVector2 gridSpacing;

    /**
     * The constructor sets (0, 0, 1), and readMviewRecord falls back to the same vector when the
     * stored direction is not valid.
     */
    private MutableVector3D viewDirection;

    private Point3D viewTarget;

    /**
     * Non-positive values are replaced by 50.
     */
    private double focalLength;

    /**
     * Front and back clip distances, codes 43 and 44; getAspectRatio and getNear return them.
     */
    private double frontClipZ;
    private double backClipZ;

    private double viewHeight;

    /**
     * Both start at Angle.ZERO, so a file without codes 50 or 51 leaves zero angles rather than
     * null.
     */
    private Angle snapAngle = Angle.ZERO;
    private Angle viewTwistAngle = Angle.ZERO;

    private short circleZoomPercent;

    /**
     * Null means no frozen layers. readString, addFrozenLayer and readMviewRecord create the list
     * on demand, and collectChildren turns an empty list back into null, so writeDxf then emits no
     * 331 codes.
     */
    private List<DbRecord> frozenLayers;

    /**
     * Replaced as a whole by code 90. readMviewRecord and writeMviewRecord map single flags to
     * separate MVIEW slots, and NonRectangularClipping decides whether writeDxf emits code 340.
     */
    private Iterables<ViewportStatusFlag> statusBits = ViewportStatusFlag.NONE;
    /**
     * Set from code 340, either at once or later through the parse context's deferred resolution.
     */
    private Handle clippingBoundary;
    private String plotStyleSheet;
    private ViewportRenderMode renderMode;
    private boolean ownUcs;
    private boolean ucsAtOrigin;
    /**
     * The UCS origin and axes stay null until a 110/111/112 code group or a setter supplies them;
     * writeDxf passes null as their default.
     */
    private Point3D ucsOrigin;
    private MutableVector3D ucsXAxis;
    private MutableVector3D ucsYAxis;
    /**
     * References to UCS records from handles 345 and 346; copyFrom clones them through the
     * session.
     */
    private UcsRecord namedUcs;
    private UcsRecord orthographicUcs;
    private UcsRecord.OrthoType orthographicUcsType;

    /**
     * Code 146 on read and write.
     */
    private double ucsElevation;

    /**
     * Read from code 170 through VisualStyle.fromIndex and written as its ordinal, only for V2004
     * and later.
     */
    private VisualStyle visualStyle;

    /**
     * Present only for V2007 and later: created by readEntityHeader during parsing, copied by
     * copyFrom, or created lazily by getExtension. Every other use checks it for null first.
     */
    private LightingProperties extension;

    /**
     * Returns an own copy of the point, or {@code null} for none.
     */
    private static Point3D wrapPoint(final Point3D point) {
        return point == null ? null : new Point3D(point.getX(), point.getY(), point.getZ());
    }

    /**
     * Returns an own copy of the direction, or {@code null} for none.
     */
    private static MutableVector3D wrapHandle(final MutableVector3D direction) {
        return direction == null ? null : new MutableVector3D(direction.getX(), direction.getY(), direction.getZ());
    }

    /**
     * Creates a new viewport.
     * @param drawing the containing drawing.
     */
    public Viewport(Drawing drawing) {
        super(drawing);
        centerPoint = new Point3D();

        viewCenter = new MutablePoint();
        snapBase = new MutablePoint();
        snapSpacing = new MutableVector2();
        gridSpacing = new MutableVector2();

        viewDirection = new MutableVector3D(0, 0, 1);
        viewTarget = new Point3D();

        focalLength = 50;
        renderMode = ViewportRenderMode.Optimized2D;
        visualStyle = VisualStyle.AsDisplayed;
        orthographicUcsType = UcsRecord.OrthoType.None;
    }

    @Override
    protected void copyFrom(CopyTarget<?> src, DatabaseSession session) {
        super.copyFrom(src, session);

        final Viewport vSrc = (Viewport) src;
        centerPoint = new Point3D(vSrc.centerPoint);
        width = vSrc.width;
        height = vSrc.height;
        status = vSrc.status;
        viewportId = vSrc.viewportId;
        viewCenter = new MutablePoint(vSrc.viewCenter);
        snapBase = new MutablePoint(vSrc.snapBase);
        snapSpacing = new MutableVector2(vSrc.snapSpacing);
        gridSpacing = new MutableVector2(vSrc.gridSpacing);
        viewDirection = new MutableVector3D(vSrc.viewDirection);
        viewTarget = new Point3D(vSrc.viewTarget);
        focalLength = vSrc.focalLength;
        frontClipZ = vSrc.frontClipZ;
        backClipZ = vSrc.backClipZ;
        viewHeight = vSrc.viewHeight;
        snapAngle = vSrc.snapAngle;
        viewTwistAngle = vSrc.viewTwistAngle;
        circleZoomPercent = vSrc.circleZoomPercent;
        // A clone returned at once is added in the loop; the listener appends any clone that the
        // session registers later through the callback.
        if (vSrc.frozenLayers != null) {
            frozenLayers = new ArrayList<DbRecord>(vSrc.frozenLayers.size());
            final RegisteredCloneListener<DbRecord> cloneListener = frozenLayer -> {
                frozenLayers.add(frozenLayer);
            };
            for (DbRecord layer: vSrc.frozenLayers) {
                final DbRecord clonedLayer = cloneIfNotNull(layer, session, DatabaseSession.CreateMode.SharedCreate, cloneListener::cloneRegistered);
                if (clonedLayer != null) {
                    frozenLayers.add(clonedLayer);
                }
            }
        }
        statusBits = vSrc.statusBits;
        clippingBoundary = vSrc.clippingBoundary;
        plotStyleSheet = vSrc.plotStyleSheet;
        renderMode = vSrc.renderMode;

        ownUcs = vSrc.ownUcs;
        ucsAtOrigin = vSrc.ucsAtOrigin;
        // wrapPoint and wrapHandle keep a missing UCS origin or axis as null instead of creating a
        // zero value.
        ucsOrigin = wrapPoint(vSrc.ucsOrigin);
        ucsXAxis = wrapHandle(vSrc.ucsXAxis);
        ucsYAxis = wrapHandle(vSrc.ucsYAxis);
        // The callback assigns the field again when the session registers the clone later, so a
        // clone that is not ready yet still ends up in the field.
        namedUcs = cloneIfNotNull(vSrc.namedUcs, session, DatabaseSession.CreateMode.SharedCreate, c -> this.namedUcs = c);
        orthographicUcs = cloneIfNotNull(vSrc.orthographicUcs, session, DatabaseSession.CreateMode.SharedCreate, c -> this.orthographicUcs = c);
        orthographicUcsType = vSrc.orthographicUcsType;
        visualStyle = vSrc.visualStyle;
        ucsElevation = vSrc.ucsElevation;
        // The lighting data is copied only when the source has it, using the session so its
        // references follow the copy.
        if (vSrc.extension != null) {
            this.extension = new LightingProperties(vSrc.extension, session);
        }
    }

    @Override
    protected void collectHandles(CopyVisitor v) {
        super.collectHandles(v);
        v.addAllObjects(frozenLayers);
    }

    @Override
    protected Viewport createEmpty(Drawing drawing) {
        return new Viewport(drawing);
    }

    /**
     * A viewport never needs a class entry, whatever the target version.
     */
    @Override
    protected boolean needsClassEntry(DocumentVersion version) {
        return false;
    }

    @Override
    public boolean readEntityHeader(ParseContext r) {
        // The extension exists only for files of at least that version, so the default branches of
        // the read methods pass codes to it only then.
        if (r.isAtLeast(DocumentVersion.V2007)) {
            extension = new LightingProperties(r.getDrawing());
        }
        return true;
    }

    @Override
    public boolean readDouble(short groupCode, double value, ParseContext r) {
        switch (groupCode) {
            case 10:
            case 20:
            case 30:
                centerPoint.set(AxisScaling.getAxis(groupCode), value);
                return true;
            case 12:
            case 22:
                viewCenter.setCoord(AxisScaling.getAxis(groupCode), value);
                return true;
            case 13:
            case 23:
                snapBase.setCoord(AxisScaling.getAxis(groupCode), value);
                return true;
            case 14:
            case 24:
                snapSpacing.setCoordinate(AxisScaling.getAxis(groupCode), value);
                return true;
            case 15:
            case 25:
                gridSpacing.setCoordinate(AxisScaling.getAxis(groupCode), value);
                return true;
            case 16:
            case 26:
            case 36:
                viewDirection.set(AxisScaling.getAxis(groupCode), value);
                return true;
            case 17:
            case 27:
            case 37:
                viewTarget.set(AxisScaling.getAxis(groupCode), value);
                return true;
            case 40:
                width = value;
                return true;
            case 41:
                height = value;
                return true;
            case 42:
                // Guards the same rule as setFocalLength and readMviewRecord: for example 0 or -12
                // is stored as 50, so focalLength never holds a non-positive value.
                if (value <= 0) {
                    value = 50;
                }
                focalLength = value;
                return true;
            case 43:
                frontClipZ = value;
                return true;
            case 44:
                backClipZ = value;
                return true;
            case 45:
                viewHeight = value;
                return true;
            case 50:
                snapAngle = Angle.of(value);
                return true;
            case 51:
                viewTwistAngle = Angle.of(value);
                return true;
            case 110:
            case 120:
            case 130:
                // The point is created on its first coordinate code only, so a viewport without
                // UCS codes keeps ucsOrigin null and writeDxf writes the default there.
                if (ucsOrigin == null) {
                    ucsOrigin = new Point3D();
                }
                ucsOrigin.set(AxisScaling.getAxis(groupCode), value);
                return true;
            case 111:
            case 121:
            case 131:
                if (ucsXAxis == null) {
                    ucsXAxis = new MutableVector3D();
                }
                ucsXAxis.set(AxisScaling.getAxis(groupCode), value);
                return true;
            case 112:
            case 122:
            case 132:
                if (ucsYAxis == null) {
                    ucsYAxis = new MutableVector3D();
                }
                ucsYAxis.set(AxisScaling.getAxis(groupCode), value);
                return true;
            case 146:
                ucsElevation = value;
                return true;
            default:
                // With an extension, the base reader runs only when the extension rejects the
                // code, because of the short-circuit ||.
                return extension == null
                        ? super.readDouble(groupCode, value, r)
                        : extension.readDouble(groupCode, value, r) || super.readDouble(groupCode, value, r);
        }
    }

    @Override
    public boolean readShort(short groupCode, short value, ParseContext r) {
        switch (groupCode) {
            case 68:
                status = value;
                return true;
            case 69:
                viewportId = value;
                return true;
            case 71:
                ownUcs = value != 0;
                return true;
            case 72:
                circleZoomPercent = value;
                return true;
            case 74:
                ucsAtOrigin = value != 0;
                return true;
            case 79:
                // The ortho type comes from its code and the visual style from its index; the
                // write side stores both as ordinals.
                orthographicUcsType = UcsRecord.OrthoType.fromCode(value);
                return true;
            case 170:
                visualStyle = VisualStyle.fromIndex(value);
                return true;
            default:
                return extension == null
                        ? super.readShort(groupCode, value, r)
                        : extension.readShort(groupCode, value, r) || super.readShort(groupCode, value, r);
        }
    }

    @Override
    public boolean readString(short groupCode, String value, ParseContext r) {
        switch (groupCode) {
            case 1:
                plotStyleSheet = value;
                return true;
            case 331: {
                // The list is created even when the handle below cannot be used, which can leave
                // an empty list that collectChildren later resets to null.
                if (frozenLayers == null) {
                    frozenLayers = new LinkedList<DbRecord>();
                }

                final Long handleValue = Handle.parseHandle(value);
                if (handleValue != 0L) {
                    // Unlike codes 340, 345 and 346, an unresolved layer handle is not deferred;
                    // the layer is just not added.
                    final Handle layerHandle = r.lookupHandle(handleValue);
                    if (layerHandle != null) {
                        final DbRecord layer = layerHandle.getObject(DbRecord.class);
                        if (layer != null) {
                            frozenLayers.add(layer);
                        }
                    }
                }
                return true;
            }
            case 340: {
                final Long handleValue = Handle.parseHandle(value);
                if (handleValue != 0L) {
                    final Handle h = r.lookupHandle(handleValue);
                    if (h != null) {
                        clippingBoundary = h;
                    } else {
                        // A handle that is not known yet, such as a forward reference, is resolved
                        // by the parse context later and then assigned.
                        r.resolveLater(handleValue, h1 -> clippingBoundary = h1);
                    }
                }
                return true;
            }
            case 345: {
                final Long handleValue = Handle.parseHandle(value);
                if (handleValue != 0L) {
                    final Handle h = r.lookupHandle(handleValue);
                    if (h != null) {
                        namedUcs = h.getObject(UcsRecord.class);
                    } else {
                        // The deferred form reads the UCS record from the handle once it resolves,
                        // the same way as the immediate branch.
                        r.resolveLater(handleValue, h1 -> namedUcs = h1.getObject(UcsRecord.class));
                    }
                }
                return true;
            }
            case 346: {
                final Long handleValue = Handle.parseHandle(value);
                if (handleValue != 0L) {
                    final Handle h = r.lookupHandle(handleValue);
                    if (h != null) {
                        orthographicUcs = h.getObject(UcsRecord.class);
                    } else {
                        r.resolveLater(handleValue, h1 -> orthographicUcs = h1.getObject(UcsRecord.class));
                    }
                }
                return true;
            }
            default:
                return extension == null
                        ? super.readString(groupCode, value, r)
                        : extension.readString(groupCode, value, r) || super.readString(groupCode, value, r);
        }
    }

    @Override
    public boolean readInt(short groupCode, int value, ParseContext r) {
        switch (groupCode) {
            case 90:
                statusBits = ViewportStatusFlag.fromValue(value);
                return true;
            case 281:
                renderMode = ViewportRenderMode.fromIndex(value);
                return true;
            default:
                return extension == null
                        ? super.readInt(groupCode, value, r)
                        : extension.readInt(groupCode, value, r) || super.readInt(groupCode, value, r);
        }
    }

    @Override
    public <S> void accept(EntityContextVisitor<S> visitor, S data) {
        visitor.visit(this, data);
    }

    @Override
    public void accept(EntityVisitor visitor) {
        visitor.visit(this);
    }

    /**
     * Returns a new point each time, so changing the result does not move the viewport.
     */
    @Override
    public Point3 getCenter() {
        return new Point3D(centerPoint);
    }

    public void setCenterPoint(Point3 centerPoint) {
        this.centerPoint = new Point3D(centerPoint);
    }

    @Override
    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
    }

    @Override
    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public short getStatus() {
        return status;
    }

    public short getViewportId() {
        return viewportId;
    }

    /**
     * Returns the stored view center object itself, not a copy.
     */
    @Override
    public PlanePoint getFitTolerance() {
        return viewCenter;
    }

    public void setViewCenter(PlanePoint viewCenter) {
        this.viewCenter = new MutablePoint(viewCenter);
    }

    public void setSnapBase(PlanePoint snapBase) {
        this.snapBase = new MutablePoint(snapBase);
    }

    public void setSnapSpacing(Vector2 snapSpacing) {
        this.snapSpacing = new MutableVector2(snapSpacing);
    }

    public void setGridSpacing(Vector2 gridSpacing) {
        this.gridSpacing = new MutableVector2(gridSpacing);
    }

    /**
     * Returns the view direction converted with toVector.
     */
    @Override
    public Vector3D getMatrix() {
        return viewDirection.toVector();
    }

    public void setViewDirection(Vector3D viewDirection) {
        this.viewDirection = new MutableVector3D(viewDirection);
    }

    /**
     * Returns the view target converted with toPoint.
     */
    @Override
    public Point3 getOrigin() {
        return viewTarget.toPoint();
    }

    public void setViewTarget(Point3 viewTarget) {
        this.viewTarget = new Point3D(viewTarget);
    }

    /**
     * Returns the focal length, which is always positive because every assignment replaces values
     * of 0 or below with 50.
     */
    @Override
    public double getScale() {
        return focalLength;
    }

    public void setFocalLength(double focalLength) {
        if (focalLength <= 0) {
            focalLength = 50;
        }
        this.focalLength = focalLength;
    }

    /**
     * Returns the front clip distance.
     */
    @Override
    public double getAspectRatio() {
        return frontClipZ;
    }

    public void setFrontClipZ(double frontClipZ) {
        this.frontClipZ = frontClipZ;
    }

    /**
     * Returns the back clip distance.
     */
    @Override
    public double getNear() {
        return backClipZ;
    }

    public void setBackClipZ(double backClipZ) {
        this.backClipZ = backClipZ;
    }

    /**
     * Derived from view height and the width-to-height ratio: viewHeight 10, width 200 and height
     * 100 give 10 * 200 / 100 = 20. A height of 0 gives infinity or NaN under double arithmetic,
     * not an exception.
     */
    @Override
    public double getFar() {
        return getViewHeight() * getWidth() / getHeight();
    }

    @Override
    public double getViewHeight() {
        return viewHeight;
    }

    public void setViewHeight(double viewHeight) {
        this.viewHeight = viewHeight;
    }

    public void setSnapAngle(Angle snapAngle) {
        this.snapAngle = snapAngle;
    }

    /**
     * Returns the view twist angle.
     */
    @Override
    public Angle getPaint() {
        return viewTwistAngle;
    }

    public void setViewTwistAngle(Angle viewTwistAngle) {
        this.viewTwistAngle = viewTwistAngle;
    }

    public void setCircleZoomPercent(short circleZoomPercent) {
        this.circleZoomPercent = circleZoomPercent;
    }

    /**
     * Returns an empty Countable while no list exists; otherwise it wraps the live list.
     */
    @Override
    public Countable<DbRecord> getBody() {
        return frozenLayers == null ? Countable.empty() : Countable.fromCollection(frozenLayers);
    }

    /**
     * checkSameDrawing runs before the list is created, so a rejected layer leaves the field
     * untouched. Duplicates are not filtered.
     */
    public void addFrozenLayer(DbRecord layerRecord) {
        checkSameDrawing(layerRecord);
        if (frozenLayers == null) {
            frozenLayers = new LinkedList<>();
        }
        frozenLayers.add(layerRecord);
    }

    @Override
    public Iterables<ViewportStatusFlag> getStatusFlags() {
        return statusBits;
    }

    public void setStatusBits(Iterables<ViewportStatusFlag> statusBits) {
        this.statusBits = statusBits;
    }

    public void setClippingBoundary(Handle clippingBoundary) {
        this.clippingBoundary = clippingBoundary;
    }

    public void setPlotStyleSheet(String plotStyleSheet) {
        this.plotStyleSheet = plotStyleSheet;
    }

    public void setRenderMode(ViewportRenderMode renderMode) {
        this.renderMode = renderMode;
    }

    public void setOwnUcs(boolean ownUcs) {
        this.ownUcs = ownUcs;
    }

    public void setUcsAtOrigin(boolean ucsAtOrigin) {
        this.ucsAtOrigin = ucsAtOrigin;
    }

    public void setUcsOrigin(Point3 ucsOrigin) {
        this.ucsOrigin = ucsOrigin != null ? new Point3D(ucsOrigin) : null;
    }

    public void setUcsXAxis(Vector3D ucsXAxis) {
        this.ucsXAxis = ucsXAxis != null ? new MutableVector3D(ucsXAxis) : null;
    }

    public void setUcsYAxis(Vector3D ucsYAxis) {
        this.ucsYAxis = ucsYAxis != null ? new MutableVector3D(ucsYAxis) : null;
    }

    public void setNamedUcs(UcsRecord namedUcs) {
        this.namedUcs = namedUcs;
    }

    public void setOrthographicUcs(UcsRecord orthographicUcs) {
        this.orthographicUcs = orthographicUcs;
    }

    public void setOrthographicUcsType(UcsRecord.OrthoType orthographicUcsType) {
        this.orthographicUcsType = orthographicUcsType;
    }

    public void setUcsElevation(double ucsElevation) {
        this.ucsElevation = ucsElevation;
    }

    /**
     * Creates the extension on first use when the drawing is V2007 or later; for older drawings it
     * returns null.
     */
    public LightingProperties getExtension() {
        if (extension == null && getDrawing().getVersion().isAtLeast(DocumentVersion.V2007)) {
            extension = new LightingProperties(getDrawing());
        }
        return extension;
    }

    public void setVisualStyle(VisualStyle visualStyle) {
        this.visualStyle = visualStyle;
    }

    @Override
    public String getObjectName() {
        return "AcDbViewport";
    }

    /**
     * Each frozen layer is replaced by the drawing's layer with the same entry name, so layers
     * from parsing or copying end up as this drawing's records. An empty list becomes null before
     * the base class and then the V2007+ extension collect their children.
     */
    @Override
    public void collectChildren(PreparationListener listener) {
        if (frozenLayers != null) {
            final ListIterator<DbRecord> iter = frozenLayers.listIterator();
            while (iter.hasNext()) {
                final DbRecord layer = iter.next();
                final DbRecord recordInDrawing = getDrawing().lookupLayer(layer.getEntryName());
                if (layer != recordInDrawing) {
                    iter.set(recordInDrawing);
                }
            }
            if (frozenLayers.isEmpty()) {
                frozenLayers = null;
            }
        }

        super.collectChildren(listener);

        if (extension != null && getDxfVersion().isAtLeast(DocumentVersion.V2007)) {
            extension.collectChildren(listener);
        }
    }

    @Override
    public void writeDxf(TrackingWriter out) {
        writeEntity(out, true);
        if (getDrawing().isAcadVersion()) {
            out.write(10, centerPoint);
            out.write(40, width);
            out.write(41, height);
            out.write(68, status);
            out.write(69, viewportId);
            out.writePoint2D(12, viewCenter);
            out.writePoint2D(13, snapBase);
            out.writePoint2D(14, snapSpacing);
            out.writePoint2D(15, gridSpacing);
            out.write(16, viewDirection);
            out.write(17, viewTarget);
            out.write(42, focalLength);
            out.write(43, frontClipZ);
            out.write(44, backClipZ);
            out.write(45, viewHeight);
            out.write(50, snapAngle);
            out.write(51, viewTwistAngle);
            out.write(72, circleZoomPercent);

            // One 331 code per frozen layer, each carrying that layer's handle.
            if (frozenLayers != null) {
                for (DbRecord layer : frozenLayers) {
                    out.write(331, layer.getHandle());
                }
            }
            out.write(90, statusBits);
            // The clipping boundary is written only when the flags mark non-rectangular clipping,
            // even if a handle is stored.
            if (statusBits.contains(ViewportStatusFlag.NonRectangularClipping)) {
                out.write(340, clippingBoundary);
            }
            out.write(1, plotStyleSheet);
            // The render mode is written as its ordinal, which ViewportRenderMode.fromIndex maps
            // back on read, so the order of its constants is part of the format.
            out.write(281, renderMode.ordinal());
            out.write(71, ownUcs);
            out.write(74, ucsAtOrigin);
            // Null is passed as the default value for the UCS origin and axes, which stay null
            // until read or set.
            out.write(110, ucsOrigin, null);
            out.write(111, ucsXAxis, null);
            out.write(112, ucsYAxis, null);
            out.write(345, namedUcs, false);
            out.write(346, orthographicUcs, false);
            out.write(79, orthographicUcsType.ordinal());
            out.write(146, ucsElevation);
        } else {
            // writeMviewRecord rebuilds the ACAD xdata group from the current fields before the
            // check below looks for it.
            writeMviewRecord();

            final EedEntryList xData = getXData();
            // Throws UnsupportedOperationException when the entity has no xdata or no ACAD group
            // in it.
            if (xData == null || (xData.findByAppId("ACAD") == null)) {
                throw new UnsupportedOperationException("AcViewport conversion from R13+ to R12 is not yet implemented!");
            }

            out.write(68, status);
            out.write(10, centerPoint);
            out.write(40, width);
            out.write(41, height);
            out.write(69, viewportId);
        }
        // The visual style is written only for V2004 and later, and the extension only when
        // present and for V2007 and later.
        if (getDxfVersion().isAtLeast(DocumentVersion.V2004)) {
            out.write(170, visualStyle.ordinal());
        }
        if (extension != null && getDxfVersion().isAtLeast(DocumentVersion.V2007)) {
            extension.writeTo(out);
        }
        writeUpwardDir(out);
        writeData(out);
    }

    /**
     * For R13 and later, the viewport is the paper space view exactly when it is the one its layout
     * names. The layout comes from the host's block record or, without a host, from the
     * "*Paper_Space" block record. Otherwise, or when no layout viewport is found, only viewport id
     * 1 counts as the paper space view.
     */
    @Override
    public boolean isPaperSpaceView() {
        if (getDxfVersion().isR13OrLater()) {
            final BlockBegin host = getHost();
            final BlockTableRecord br = host == null
                    ? getDrawing().findBlockRecord("*Paper_Space")
                    : host.getBlockRecord();
            if (br != null) {
                final Layout layout = br.getLayout();
                if (layout != null) {
                    final Viewport lViewport = layout.getViewport();
                    if (lViewport != null) {
                        return lViewport == this;
                    }
                }
            }
        }
        return viewportId == 1;
    }

    @Override
    public void drawWith(Sink3D visitor, Transform xForm, CompletionMode completionMode, boolean ignoreLayerFrozen) {
        // no op
    }

    @Override
    public void collectProperties(Consumer<Property> sink) {
        super.collectProperties(sink);

        sink.accept(PropertyFactory.createElementCoded("infVIEWPORTcenterPoint", centerPoint, 10));
        sink.accept(PropertyFactory.createCoded("infVIEWPORTwidth", width, 40));
        sink.accept(PropertyFactory.createCoded("infVIEWPORTheight", height, 41));

        // Status is listed only for versions before R13.
        if (!getDxfVersion().isR13OrLater()) {
            // show status
            final String statusString;
            if (status == -1) {
                statusString = Messages.getString("valViewportStatusInvisible");
            } else if (status == 0) {
                statusString = Messages.getString("valViewportStatusOff");
            } else {
                statusString = Messages.format("valViewportStatusOn", Integer.toString(status));
            }
            sink.accept(PropertyFactory.createCoded("infVIEWPORTstatus", statusString, 68));
        }

        sink.accept(PropertyFactory.createCoded("infVIEWPORTid", viewportId, 69));

        // The scale can be null when the extension dictionary has no usable annotation entry; the
        // same object fills both arguments.
        final Scale scale = getAnnotationScale();
        sink.accept(PropertyFactory.createGrouped("infVIEWPORTannotativeScale", scale, scale));

        sink.accept(PropertyFactory.createPairCoded("infVIEWPORTviewCenter", this.viewCenter, 12));
        sink.accept(PropertyFactory.createPairCoded("infVIEWPORTsnapBase", snapBase, 13));
        sink.accept(PropertyFactory.createDirectionCoded("infVIEWPORTsnapSpacing", snapSpacing, 14));
        sink.accept(PropertyFactory.createDirectionCoded("infVIEWPORTgridSpacing", gridSpacing, 15));
        sink.accept(PropertyFactory.createEntityCoded("infVIEWPORTviewDirection", viewDirection, 16));
        sink.accept(PropertyFactory.createElementCoded("infVIEWPORTviewTarget", viewTarget, 17));

        sink.accept(PropertyFactory.createCoded("infVIEWPORTfocalLength", focalLength, 42));
        sink.accept(PropertyFactory.createCoded("infVIEWPORTfrontClipZ", frontClipZ, 43));
        sink.accept(PropertyFactory.createCoded("infVIEWPORTbackClipZ", backClipZ, 44));
        sink.accept(PropertyFactory.createCoded("infVIEWPORTviewHeight", viewHeight, 45));

        sink.accept(PropertyFactory.createCoded("infVIEWPORTsnapAngle", snapAngle, 50));
        sink.accept(PropertyFactory.createCoded("infVIEWPORTviewTwistAngle", viewTwistAngle, 51));

        sink.accept(PropertyFactory.createCoded("infVIEWPORTcircleZoomPercentage", circleZoomPercent, 72));

        // Joins each layer's toString with ", ", for example two layers give "A, B"; with no list
        // the property is an empty string.
        final StringBuilder s = new StringBuilder();
        if (frozenLayers != null) {
            for (Object layer : frozenLayers) {
                if (s.length() > 0) {
                    s.append(", ");
                }
                s.append(layer);
            }
        }
        sink.accept(PropertyFactory.createCoded("infVIEWPORTfrozenLayers", s.toString(), 331));

        sink.accept(PropertyFactory.createGroupedSingle("infVIEWPORTstatusBits", statusBits, new EnumBitMaskProvider<>(ViewportStatusFlag.values(), statusBits), 90));
        sink.accept(PropertyFactory.createReference("infVIEWPORTclippingBoundaryHandle", clippingBoundary, 340));
        sink.accept(PropertyFactory.createCoded("infVIEWPORTplotstyleSheet", plotStyleSheet, 1));
        sink.accept(PropertyFactory.createCoded("infVIEWPORTrenderMode", renderMode.getLabel(), 281));
        sink.accept(PropertyFactory.createBooleanCoded("infVIEWPORTownUCS", ownUcs, 71));
        // UCS details appear only when the viewport has its own UCS.
        if (ownUcs) {
            sink.accept(PropertyFactory.createBooleanCoded("infVIEWPORTucsAtOrigin", ucsAtOrigin, 72));
            sink.accept(PropertyFactory.createElementCoded("infVIEWPORTucsOrigin", ucsOrigin, 110));
            sink.accept(PropertyFactory.createEntityCoded("infVIEWPORTucsXAxis", ucsXAxis, 111));
            sink.accept(PropertyFactory.createEntityCoded("infVIEWPORTucsYAxis", ucsYAxis, 112));
        }

        // Each UCS reference is listed by its record's handle, and only when it is set.
        if (namedUcs != null) {
            sink.accept(PropertyFactory.createReference("infVIEWPORTnamedUcsHandle", namedUcs.getHandle(), 345));
        }
        if (orthographicUcs != null) {
            sink.accept(PropertyFactory.createReference("infVIEWPORTorthographicUcsHandle", orthographicUcs.getHandle(), 346));
        }

        // Maps the ortho type to a message key for display; any constant not listed falls back to
        // valUNKNOWN.
        String orthoTypeString;
        switch (orthographicUcsType) {
            case None:
                orthoTypeString = "valVIEWPORT_UCS_ORTHO_TYPE_NONE";
                break;
            case Top:
                orthoTypeString = "valVIEWPORT_UCS_ORTHO_TYPE_TOP";
                break;
            case Bottom:
                orthoTypeString = "valVIEWPORT_UCS_ORTHO_TYPE_BOTTOM";
                break;
            case Front:
                orthoTypeString = "valVIEWPORT_UCS_ORTHO_TYPE_FRONT";
                break;
            case Back:
                orthoTypeString = "valVIEWPORT_UCS_ORTHO_TYPE_BACK";
                break;
            case Left:
                orthoTypeString = "valVIEWPORT_UCS_ORTHO_TYPE_LEFT";
                break;
            case Right:
                orthoTypeString = "valVIEWPORT_UCS_ORTHO_TYPE_RIGHT";
                break;
            default:
                orthoTypeString = "valUNKNOWN";
        }
        sink.accept(PropertyFactory.createCoded("infVIEWPORTorthographicUcsType", Messages.getString(orthoTypeString), 79));
        sink.accept(PropertyFactory.createCoded("infVIEWPORTelevation", ucsElevation, 146));

        // The lighting properties follow the viewport's own when the extension exists.
        if (extension != null) {
            extension.collectProperties(sink);
        }
    }

    @Override
    public EntityContextVisitor.EntityTypeName getVisitorType() {
        return EntityContextVisitor.VIEWPORT;
    }

    @Override
    public boolean isCompound() {
        return true;
    }

    @Override
    public String getDxfName() {
        return "VIEWPORT";
    }

    @Override
    public boolean validate(ParseContext dxfReader) {
        if (super.validate(dxfReader)) {
            return readMviewRecord();
        }
        return false;
    }

    @Override
    public boolean isAnnotative() {
        final Dictionary xDict = getExtensionDictionary();
        if (xDict != null) {
            final Camera ec = xDict.getEntryObject("ASDK_XREC_ANNOTATION_SCALE_INFO", Camera.class);
            if (ec != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Follows the annotation entry to its second tag, which must have code 340 and hold a Handle,
     * and resolves that handle to a Scale. Any missing step returns null.
     */
    public Scale getAnnotationScale() {
        final Dictionary xDict = getExtensionDictionary();
        if (xDict != null) {
            final Camera ec = xDict.getEntryObject("ASDK_XREC_ANNOTATION_SCALE_INFO", Camera.class);
            if (ec != null) {
                final List<Tag> groups = ec.getTags();
                if (groups.size() >= 2) {
                    final Tag tag = groups.get(1);
                    if (tag.getGroupCode() == 340) {
                        final Object value = tag.getValue();
                        if (value instanceof Handle) {
                            final Handle handle = (Handle) value;
                            return handle.getObject(Scale.class);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * For V2000 and later it returns true at once, because group codes hold the settings.
     * Otherwise the ACAD xdata must hold exactly two children: the string "MVIEW" under code 1000,
     * then a list whose slots follow the fixed layout that writeMviewRecord produces.
     */
    boolean readMviewRecord() {
        // older versions keep the viewport settings in the MVIEW extended data
        if (getDxfVersion().isAtLeast(DocumentVersion.V2000)) {
            return true;
        }

        // false until the field values have been read; after that, an exception while reading
        // layers still leaves the method reporting success.
        boolean success = false;
        try {
            final EedEntryList xData = getXData();
            if (xData == null) {
                return false;
            }

            final EedGroup xdictGroup = xData.findByAppId("ACAD");
            if (xdictGroup == null) {
                return false;
            }

            final EedEntry[] entries = xdictGroup.getChildren();
            if (entries.length != 2) {
                return false;
            }

            if (!"MVIEW".equals(entries[0].getString(1000))) {
                return false;
            }

            final EedEntry[] mviewRecord = entries[1].getChildren();

            // read mview record
            if (mviewRecord == null || mviewRecord.length < 1) {
                return false;
            }

            // Only record version 16 is accepted; any other version makes the method return false.
            final short viewportRecordVersion = mviewRecord[0].getShort(1070);
            if (viewportRecordVersion != 16) {
                // unknown version
                Debug.debug("Unknown VIEWPORT version: " + entries[0]);
                return false;
            }

            // Fewer than 31 entries is rejected, and any entries past slot 30 are ignored.
            if (mviewRecord.length != 31 && mviewRecord.length < 31) {
                return false;
            }

            // Slot layout: 0 version, 1-3 target, 4-6 direction, 7 twist, 8 view height, 9-10 view
            // center, 11 focal length, 12-13 clip distances, 14 flags, 15 circle zoom, 16 render
            // mode, 17 own UCS.
            viewTarget = EedEntryFactory.readPoint3(mviewRecord, 1);
            viewDirection = EedEntryFactory.readVector3(mviewRecord, 4);
            // An invalid stored direction is replaced by (0, 0, 1), the constructor's default.
            if (!viewDirection.isValid()) {
                viewDirection = new MutableVector3D(0, 0, 1);
            }
            viewTwistAngle = Angle.of(EedEntryFactory.readReal(mviewRecord, 7));
            viewHeight = EedEntryFactory.readReal(mviewRecord, 8);
            viewCenter = EedEntryFactory.readPoint2(mviewRecord, 9);
            focalLength = EedEntryFactory.readReal(mviewRecord, 11);
            if (focalLength <= 0) {
                focalLength = 50;
            }
            frontClipZ = EedEntryFactory.readReal(mviewRecord, 12);
            backClipZ = EedEntryFactory.readReal(mviewRecord, 13);
            // fromValue replaces the whole set first, so the with calls below that adjust single
            // flags must come after it or their flags would be lost.
            statusBits = ViewportStatusFlag.fromValue(EedEntryFactory.readUnsignedShort(mviewRecord, 14));
            circleZoomPercent = EedEntryFactory.readShort(mviewRecord, 15);
            renderMode = ViewportRenderMode.fromIndex(EedEntryFactory.readUnsignedShort(mviewRecord, 16));

            ownUcs = EedEntryFactory.readBool(mviewRecord, 17);
            // Slots 18 to 20 are booleans for snap mode, grid mode and isometric snap style, then
            // slot 21 holds the iso pair bits.
            statusBits = statusBits.with(ViewportStatusFlag.SnapMode, EedEntryFactory.readBool(mviewRecord, 18));
            statusBits = statusBits.with(ViewportStatusFlag.GridMode, EedEntryFactory.readBool(mviewRecord, 19));
            statusBits = statusBits.with(ViewportStatusFlag.IsometricSnapStyle, EedEntryFactory.readBool(mviewRecord, 20));

            // Bit 0x01 sets KIsoPairTop and bit 0x02 sets KIsoPairRight: a value of 3 sets both,
            // and 2 sets only KIsoPairRight.
            final short kIsoPair = EedEntryFactory.readShort(mviewRecord, 21);
            statusBits = statusBits.with(ViewportStatusFlag.KIsoPairTop, (kIsoPair & 0x01) != 0x0);
            statusBits = statusBits.with(ViewportStatusFlag.KIsoPairRight, (kIsoPair & 0x02) != 0x0);

            // Slots 22 to 29 are: snap angle, snap base (23-24), snap spacing (25-26), grid
            // spacing (27-28) and the hide plot flag.
            snapAngle = Angle.of(EedEntryFactory.readReal(mviewRecord, 22));
            snapBase = EedEntryFactory.readPoint2(mviewRecord, 23);
            snapSpacing = EedEntryFactory.readVector2(mviewRecord, 25);
            gridSpacing = EedEntryFactory.readVector2(mviewRecord, 27);

            statusBits = statusBits.with(ViewportStatusFlag.HidePlotMode, EedEntryFactory.readBool(mviewRecord, 29));

            // Set before the layer list is read, so a failure in the layer lookup below still
            // returns true.
            success = true;

            // Slot 30 is a list of layer names under code 1003, each resolved with lookupLayer.
            final EedEntry[] viewportLayers = mviewRecord[30].getChildren();
            if (viewportLayers != null && viewportLayers.length > 0) {

                frozenLayers = new ArrayList<>(viewportLayers.length);
                for (EedEntry viewportLayer : viewportLayers) {
                    final String layerName = viewportLayer.getString(1003);
                    final DbRecord layer = getDrawing().lookupLayer(layerName);
                    frozenLayers.add(layer);
                }
            }
            return true;
        } catch (DocumentException e) {
            // The exception becomes a drawing warning, and the method returns success, which is
            // false only if the failure came before the fields were read.
            getDrawing().addWarning(e.getMessage());
        }
        return success;
    }

    /**
     * Reuses the ACAD group of the xdata, clearing its old children, or adds a new one. It then
     * writes "MVIEW" and a list in the exact slot order readMviewRecord reads by index, so a
     * change on one side needs the same change on the other.
     */
    private void writeMviewRecord() {

        final EedEntryList xData = getOrCreateXData();
        EedGroup mviewRecord = xData.findByAppId("ACAD");
        if (mviewRecord == null) {
            mviewRecord = new EedGroup("ACAD");
            xData.add(mviewRecord);
        } else {
            mviewRecord.clear();
        }
        mviewRecord.add(EedEntryFactory.stringEntry("MVIEW"));

        final EedContainer data = new EedList();
        mviewRecord.add(data);

        // 16 is the only record version readMviewRecord accepts.
        EedEntryFactory.addShort(data, 16);
        EedEntryFactory.addPoint3(data, viewTarget);
        EedEntryFactory.addVector3(data, viewDirection);
        EedEntryFactory.addReal(data, viewTwistAngle.getValue());
        EedEntryFactory.addReal(data, viewHeight);
        EedEntryFactory.addPoint2(data, viewCenter);
        EedEntryFactory.addReal(data, focalLength);
        EedEntryFactory.addReal(data, frontClipZ);
        EedEntryFactory.addReal(data, backClipZ);
        // The flag mask value goes into a single short slot, and readMviewRecord reads it back as
        // an unsigned short.
        EedEntryFactory.addShort(data, statusBits.getMask().getValue());
        EedEntryFactory.addShort(data, circleZoomPercent);
        EedEntryFactory.addShort(data, renderMode.ordinal());
        EedEntryFactory.addBool(data, ownUcs);
        EedEntryFactory.addBool(data, statusBits.contains(ViewportStatusFlag.SnapMode));
        EedEntryFactory.addBool(data, statusBits.contains(ViewportStatusFlag.GridMode));
        EedEntryFactory.addBool(data, statusBits.contains(ViewportStatusFlag.IsometricSnapStyle));
        // The iso pair flags are packed back into bits: Top alone gives 1, Right alone 2, both 3.
        int kiso = 0;
        if (statusBits.contains(ViewportStatusFlag.KIsoPairTop)) {
            kiso |= 0x01;
        }
        if (statusBits.contains(ViewportStatusFlag.KIsoPairRight)) {
            kiso |= 0x02;
        }
        EedEntryFactory.addShort(data, kiso);
        EedEntryFactory.addReal(data, snapAngle.getValue());

        EedEntryFactory.addPoint2(data, snapBase);
        EedEntryFactory.addVector2(data, snapSpacing);
        EedEntryFactory.addVector2(data, gridSpacing);
        EedEntryFactory.addBool(data, statusBits.contains(ViewportStatusFlag.HidePlotMode));

        // The layer list is always appended, even when empty, so the record keeps its final slot
        // at index 30.
        final EedList viewportLayers = new EedList();
        data.add(viewportLayers);
        if (frozenLayers != null) {
            for (DbRecord layer : frozenLayers) {
                EedEntryFactory.addLayerName(viewportLayers, layer);
            }
        }
    }

    @Override
    public Category getCategory() {
        return Category.Substantial;
    }

    @Override
    public Iterables<EntityType> getDisplayFlags() {
        return getDependencies().add(EntityType.Name);
    }

    /**
     * The base class attaches first, then the viewport claims its shadow style.
     */
    @Override
    protected void onActivate() {
        super.onActivate();
        if (extension != null) {
            extension.attachShadowStyle();
        }
    }

    /**
     * Reverses attach: the shadow style is released before the base detach runs.
     */
    @Override
    protected void onDeactivate() {
        if (extension != null) {
            extension.detachShadowStyle();
        }
        super.onDeactivate();
    }

    /**
     * Stored under code 170 as the ordinal and read back through fromIndex, so the order of these
     * constants is part of the file format.
     */
    public enum VisualStyle {
        AsDisplayed,
        Wireframe,
        Hidden,
        Rendered;

        /**
         * Cached because values() returns a new array on every call. fromIndex looks the index up
         * in this array and passes AsDisplayed as the fallback.
         */
        private final static VisualStyle[] cachedValues = values();
        public static VisualStyle fromIndex(int index) {
            return ElementAccess.getOrDefault(cachedValues, index, AsDisplayed);
        }
    }

}
