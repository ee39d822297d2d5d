/*
 * Models a DXF LAYOUT object, holding its plot settings, limits, extents, UCS data and references
 * to a paper space block record, a viewport, UCS records and a shade plot object. The read methods
 * take parsed group codes: codes inside the AcDbPlotSettings subclass go to PlotSettings, and the
 * rest fill fields here. writeDxf, copyFrom, collectHandles and collectProperties each walk the
 * same fields again. The viewport field is the referenced object (code 331), while activeViewport
 * is recomputed by updateViewport from the block's entities through ViewportFinder. getBounds
 * picks a box by plot type, and the LayoutLike size getters derive from it.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.BlockTableRecord;

import de.torrino.util.BitMask;
import de.torrino.util.BitFlags;
import de.torrino.util.BitFlag;
import java.util.Comparator;
import java.util.function.Consumer;
import java.util.function.Supplier;

import de.torrino.cad.DocumentVersion;
import de.torrino.cad.Drawing;
import unnamed.Coord2D;
import unnamed.Coord3D;
import unnamed.TupleLike;
import unnamed.Vector4Like;
import unnamed.Vector3D;
import unnamed.PlanePointImpl;
import unnamed.Point3Impl;
import unnamed.PlanePoint;
import unnamed.Point3;
import unnamed.MutableVector3D;
import unnamed.MutablePoint;
import unnamed.Point3D;
import unnamed.Geometries;
import unnamed.ParseContext;
import unnamed.PreparationListener;
import unnamed.TrackingWriter;
import unnamed.Angle;
import unnamed.BoundsBuilder;
import unnamed.Bounds3DBuilder;
import unnamed.BoundingBox;
import unnamed.Bounds3D;
import unnamed.Extents;
import unnamed.Tag;
import unnamed.EedGroup;

/**
 * A layout, i.e. the DXF object {@code LAYOUT} together with its plot settings,
 * its paper space block and its viewports.
 */
public class Layout extends NamedDbObject<Layout> implements LayoutLike
{

    private static final Layout[] EMPTY_ARRAY = new Layout[0];

    /**
     * Limits default to the corners (0,0) and (12,9). Codes 10/20 fill the minimum and 11/21 the
     * maximum, and both are written back as 2D points.
     */
    private final MutablePoint minLimits = new MutablePoint();
    private final MutablePoint maxLimits = new MutablePoint(12.0, 9.0);

    private final Point3D insertionBase = new Point3D();
    /**
     * When both extents stay at the origin, getExtents reports an empty box instead of a
     * degenerate one.
     */
    private final Point3D minExtent = new Point3D();
    private final Point3D maxExtent = new Point3D();

    private final Point3D ucsOrigin = new Point3D();
    /**
     * The UCS axes start as copies of the unit X and Y axes and are overwritten axis by axis by
     * codes 16/26/36 and 17/27/37.
     */
    private final MutableVector3D ucsXAxis = new MutableVector3D(MutableVector3D.X_AXIS);
    private final MutableVector3D ucsYAxis = new MutableVector3D(MutableVector3D.Y_AXIS);

    /**
     * Receives every group code read while the parser is inside the AcDbPlotSettings subclass, and
     * is written before the AcDbLayout fields.
     */
    private PlotSettings plotSettings;
    private de.torrino.util.Iterables<LayoutFlags> flags;
    private short tabOrder;
    private double elevation;
    private UcsRecord.OrthoType ucsOrthoType;


    /**
     * The block record which holds the entities of this layout.
     */
    private BlockTableRecord paperSpaceBlock;
    /**
     * The viewport referenced by this layout (group code 331).
     * @see #activeViewport
     */
    private CopyTarget<?> viewport;
    /**
     * The first simple or visible viewport found in this layout's block.
     * @see #viewport
     */
    private Viewport activeViewport;

    private UcsRecord namedUcs;
    private UcsRecord baseUcs;
    private DxfObject<?> shadePlot;

    /**
     * Used by newInstance; with no block record set, updateViewport returns early until one is
     * assigned or read from code 330.
     */
    Layout(Drawing drawing)
    {
        super(drawing);
        plotSettings = new PlotSettings(drawing);
        flags = LayoutFlags.DEFAULT_FLAGS;
        ucsOrthoType = UcsRecord.OrthoType.None;
    }

    /**
     * Links the block record back to this layout so each side can reach the other; a null block
     * record is accepted and simply left unset.
     */
    Layout(String name, Drawing drawing, BlockTableRecord blockRef)
    {
        super(name, drawing);
        plotSettings = new PlotSettings(drawing);
        paperSpaceBlock = blockRef;
        if (blockRef != null)
        {
            blockRef.setLayout(this);
        }
        flags = LayoutFlags.DEFAULT_FLAGS;
        ucsOrthoType = UcsRecord.OrthoType.None;
    }

    @Override
    protected void copyFrom(CopyTarget source, DatabaseSession con)
    {
        // Plain values are copied field by field, while every referenced object is cloned through
        // the session in SharedCreate mode. Each clone call also gets a setter that writes the
        // result into the matching field.
        super.copyFrom(source, con);
        Layout src = (Layout) source;

        // A new PlotSettings is built from the source's settings, so the copy does not share its
        // settings object with the source.
        this.plotSettings = new PlotSettings(src.plotSettings, con);

        this.flags = src.flags;
        this.tabOrder = src.tabOrder;

        this.minLimits.set((TupleLike) src.minLimits);
        this.maxLimits.set((TupleLike) src.maxLimits);

        this.insertionBase.set((Vector4Like) src.insertionBase);
        this.minExtent.set((Vector4Like) src.minExtent);
        this.maxExtent.set((Vector4Like) src.maxExtent);

        this.elevation = src.getElevation();

        this.ucsOrigin.set((Vector4Like) src.ucsOrigin);
        this.ucsXAxis.set((Vector4Like) src.ucsXAxis);
        this.ucsYAxis.set((Vector4Like) src.ucsYAxis);
        this.ucsOrthoType = src.ucsOrthoType;

        this.paperSpaceBlock = cloneIfNotNull(src.paperSpaceBlock,
                con,
                DatabaseSession.CreateMode.SharedCreate,
                v -> this.paperSpaceBlock = v);
        // The cloned viewport goes through setViewport instead of a direct assignment, so
        // activeViewport is reset and recomputed from the already cloned block, and a change is
        // fired.
        if (src.viewport != null)
        {
            CopyTarget nv = src.viewport.cloneOr(null,
                    con,
                    DatabaseSession.CreateMode.SharedCreate,
                    this::setViewport);
            this.setViewport(nv);
        }
        this.namedUcs = cloneIfNotNull(src.namedUcs,
                con,
                DatabaseSession.CreateMode.SharedCreate,
                v -> this.namedUcs = v);
        this.baseUcs = cloneIfNotNull(src.baseUcs,
                con,
                DatabaseSession.CreateMode.SharedCreate,
                v -> this.baseUcs = v);
        this.shadePlot = src.shadePlot == null
                ? null
                : (DxfObject) src.shadePlot.cloneOr(null, con,
                DatabaseSession.CreateMode.SharedCreate,
                v -> this.shadePlot = v);
    }

    @Override
    protected void collectHandles(CopyTarget.CopyVisitor visitor)
    {
        // The visited references are the same ones written by writeDxf; a new reference field has
        // to be added here as well as in copyFrom, readString and writeDxf.
        super.collectHandles(visitor);
        plotSettings.addShadePlotHandleTo(visitor);
        visitor.visit(paperSpaceBlock);
        visitor.visit(viewport);
        visitor.visit(namedUcs);
        visitor.visit(baseUcs);
        visitor.visit(shadePlot);
    }

    public Layout createLayoutFor(Drawing target)
    {
        return null;
    }

    protected Layout newInstance(Drawing drawing)
    {
        return new Layout(drawing);
    }

    /**
     * LAYOUT objects need a class entry only from R2000 on, and never in versions that carry the
     * legacy plot feature.
     */
    @Override
    protected boolean needsClassEntry(DocumentVersion version)
    {
        return version.isR2000OrLater() &&
                !version.hasFeature(DocumentVersion.LEGACY_PLOT);
    }

    @Override
    public String getTypeName()
    {
        return "LAYOUT";
    }

    @Override
    public String getDxfName()
    {
        return "AcDbLayout";
    }

    /**
     * Is this the model layout, i.e. the layout named "Model"?
     * @return whether this is the model layout.
     */
    public boolean isModel()
    {
        return "Model".equals(getName());
    }

    @Override
    public boolean readString(short groupCode, String val, ParseContext context)
    {
        // Group code 100 is kept out of the plot-settings branch so subclass markers still reach
        // super.readString.
        if (groupCode != 100 && context.isInSubclass("AcDbPlotSettings"))
        {
            return plotSettings.readString(groupCode, val, context);
        }
        if (context.isInSubclass("AcDbLayout"))
        {
            switch (groupCode)
            {
                case 1:
                    rename(val);
                    return true;
                // Code 330 names the owning block record. Handle 0 means no reference. An unknown
                // handle is deferred with resolveLater, because the block may appear later in the
                // file. The field is set directly, so activeViewport is not recomputed here;
                // onActivate does that.
                case 330:
                    Long blockHandle = Handle.parseHandle(val);
                    if (blockHandle != 0)
                    {
                        Handle blockRefRef = context.lookupHandle(blockHandle);
                        if (blockRefRef != null)
                        {
                            paperSpaceBlock = blockRefRef.getObject(BlockTableRecord.class);
                        }
                        else context.resolveLater(blockHandle, h -> paperSpaceBlock = h.getObject(BlockTableRecord.class));
                    }
                    return true;
                // The viewport reference is stored as the handle's owner and passes through
                // setViewport, which also refreshes activeViewport.
                case 331:
                    Long handle = Handle.parseHandle(val);
                    if (handle != 0)
                    {
                        Handle target = context.lookupHandle(handle);
                        if (target != null)
                        {
                            setViewport(target.getOwner());
                        }
                        else context.resolveLater(handle, h -> setViewport(h.getOwner()));
                    }
                    return true;
                // Codes 333, 345 and 346 follow the same pattern as 330: handle 0 is ignored, a
                // known handle is resolved at once, and an unknown one is resolved later.
                case 333:
                    handle = Handle.parseHandle(val);
                    if (handle != 0)
                    {
                        Handle target = context.lookupHandle(handle);
                        if (target != null)
                        {
                            shadePlot = target.getObject(DxfObject.class);
                        }
                        else context.resolveLater(handle, h -> shadePlot = h.getObject(DxfObject.class));
                    }
                    return true;
                case 345:
                    handle = Handle.parseHandle(val);
                    if (handle != 0)
                    {
                        Handle target = context.lookupHandle(handle);
                        if (target != null)
                        {
                            namedUcs = target.getObject(UcsRecord.class);
                        }
                        else context.resolveLater(handle, h -> namedUcs = h.getObject(UcsRecord.class));
                    }
                    return true;
                case 346:
                    handle = Handle.parseHandle(val);
                    if (handle != 0)
                    {
                        Handle target = context.lookupHandle(handle);
                        if (target != null)
                        {
                            baseUcs = target.getObject(UcsRecord.class);
                        }
                        else context.resolveLater(handle, h -> baseUcs = h.getObject(UcsRecord.class));
                    }
                    return true;
            }
        }

        return super.readString(groupCode, val, context);
    }

    @Override
    public boolean readDouble(short groupCode, double val, ParseContext context)
    {
        if (context.isInSubclass("AcDbPlotSettings"))
        {
            return plotSettings.readDouble(groupCode, val, context);
        }

        // Each point takes its coordinates from several codes, for example 10 and 20 for
        // minLimits. AxisScaling.getAxis picks the axis from the group code, so each code writes
        // one coordinate of the same point.
        switch (groupCode)
        {
            case 10:
            case 20:
                minLimits.setCoordinate(AxisScaling.getAxis(groupCode), val);
                return true;
            case 11:
            case 21:
                maxLimits.setCoordinate(AxisScaling.getAxis(groupCode), val);
                return true;
            case 12:
            case 22:
            case 32:
                insertionBase.set(AxisScaling.getAxis(groupCode), val);
                return true;
            case 13:
            case 23:
            case 33:
                ucsOrigin.set(AxisScaling.getAxis(groupCode), val);
                return true;
            case 14:
            case 24:
            case 34:
                minExtent.set(AxisScaling.getAxis(groupCode), val);
                return true;
            case 15:
            case 25:
            case 35:
                maxExtent.set(AxisScaling.getAxis(groupCode), val);
                return true;
            case 146:
                elevation = val;
                return true;
            case 16:
            case 26:
            case 36:
                ucsXAxis.setCoordinate(AxisScaling.getAxis(groupCode), val);
                return true;
            case 17:
            case 27:
            case 37:
                ucsYAxis.setCoordinate(AxisScaling.getAxis(groupCode), val);
                return true;
        }

        return super.readDouble(groupCode, val, context);
    }

    @Override
    public boolean readShort(short groupCode, short val, ParseContext context)
    {
        if (context.isInSubclass("AcDbPlotSettings"))
        {
            return plotSettings.readShort(groupCode, val, context);
        }

        switch (groupCode)
        {
            case 70:
                // The whole flag set is replaced by the decoded value. For example, 3 sets bits 0
                // and 1, which turns on both CurrentPsLtScale and CurrentLimCheck.
                flags = LayoutFlags.fromValue(val);
                return true;
            case 71:
                tabOrder = val;
                return true;
            case 76:
                // writeDxf emits ucsOrthoType.ordinal(), so reading and writing back only match
                // while the enum order agrees with the codes fromCode accepts.
                ucsOrthoType = UcsRecord.OrthoType.fromCode(val);
                return true;
        }

        return super.readShort(groupCode, val, context);
    }

    @Override
    public boolean readInt(short groupCode, int val, ParseContext context)
    {
        if (context.isInSubclass("AcDbPlotSettings"))
        {
            return plotSettings.readInt(groupCode, val, context);
        }
        return super.readInt(groupCode, val, context);
    }

    @Override
    public boolean readBytes(short groupCode, byte[] val, ParseContext context)
    {
        if (context.isInSubclass("AcDbPlotSettings"))
        {
            return plotSettings.readBytes(groupCode, val, context);
        }
        return super.readBytes(groupCode, val, context);
    }

    @Override
    public void collectChildren(PreparationListener preparationListener)
    {
        // Only the plot settings are handed to the preparation listener; the referenced objects
        // are not prepared here.
        plotSettings.prepare(preparationListener);
    }

    @Override
    public void writeDxf(TrackingWriter writer)
    {
        // The output order is fixed: the object header, then the AcDbPlotSettings marker with an
        // empty code 1 and the plot settings, then the AcDbLayout marker and its fields, then
        // writeData.
        writeWithSubclassMarker(writer, false);
        writeOptionalString(writer, "AcDbPlotSettings");
        // Code 1 inside the plot-settings part is always written empty; the layout name goes out
        // as code 1 of the AcDbLayout part.
        writer.writeString(1, "");

        plotSettings.writeTo(writer);

        writeOptionalString(writer, "AcDbLayout");

        writer.writeString(1, getName());
        writer.writeFlagSet(70, flags);
        writer.writeShort(71, tabOrder);
        writer.writePoint2D(10, minLimits);
        writer.writePoint2D(11, maxLimits);
        writer.writePoint3D(12, insertionBase);
        writer.writePoint3DIfChanged(14, minExtent, null);
        writer.writePoint3DIfChanged(15, maxExtent, null);
        writer.writeDouble(146, elevation);
        writer.writePoint3DIfChanged(13, ucsOrigin, null);
        writer.writePoint3DIfChanged(16, ucsXAxis, null);
        writer.writePoint3DIfChanged(17, ucsYAxis, null);
        writer.writeInt(76, ucsOrthoType.ordinal());
        writer.writeHandle(330, paperSpaceBlock);
        writer.writeCopyTarget(331, viewport, false);
        writer.writeCopyTarget(345, namedUcs, false);
        writer.writeCopyTarget(346, baseUcs, false);
        // The shade plot handle (333) is written only for versions with the SHADE_PLOT feature,
        // although it is read without that check.
        if (writer.getVersion().hasFeature(DocumentVersion.SHADE_PLOT))
        {
            writer.writeHandle(333, shadePlot);
        }
        writeData(writer);
    }

    public PlotSettings getSettings()
    {
        return plotSettings;
    }

    public void setFlags(de.torrino.util.Iterables<LayoutFlags> val)
    {
        // equals is called on the new value, so a null argument throws instead of clearing the
        // flags.
        if (! val.equals(flags))
        {
            de.torrino.util.Iterables oldValue = this.flags;
            this.flags = val;
            fireChange("AC.LAYOUT.flags", oldValue, val);
        }
    }

    public short getTabOrder()
    {
        return tabOrder;
    }

    /**
     * Takes an int but stores a short, so 70000 is stored as 4464 after the cast.
     */
    public void setTabOrder(int val)
    {
        if (val != tabOrder)
        {
            short oldValue = tabOrder;
            this.tabOrder = (short) val;
            fireChange("AC.LAYOUT.tabOrder", Short.valueOf(oldValue), Short.valueOf(tabOrder));
        }
    }

    public void setMinLimits(PlanePoint val)
    {
        // The old value is taken as a separate point before the overwrite, so listeners receive
        // both the old and the new value.
        if (! Geometries.pointsEqual(val, minLimits))
        {
            PlanePoint oldValue = minLimits.resolve();
            minLimits.set((Coord2D) val);
            fireChange("AC.LAYOUT.minLimits", oldValue, val);
        }
    }

    public void setMaxLimits(PlanePoint val)
    {
        if (! Geometries.pointsEqual(val, maxLimits))
        {
            PlanePointImpl oldValue = new PlanePointImpl(maxLimits);
            maxLimits.set((Coord2D) val);
            fireChange("AC.LAYOUT.maxLimits", oldValue, val);
        }
    }

    public void setInsertionBase(Point3 val)
    {
        if (! Geometries.pointsEqual(val, insertionBase))
        {
            Point3Impl oldValue = new Point3Impl(insertionBase);
            insertionBase.set(val);
            fireChange("AC.LAYOUT.insertionBase", oldValue, val);
        }
    }

    public void setMinExtent(Point3 val)
    {
        if (! Geometries.pointsEqual(val, minExtent))
        {
            Point3Impl oldValue = new Point3Impl(minExtent);
            minExtent.set(val);
            fireChange("AC.LAYOUT.minExtent", oldValue, val);
        }
    }

    public void setMaxExtent(Point3 val)
    {
        if (! Geometries.pointsEqual(val, maxExtent))
        {
            Point3Impl oldValue = new Point3Impl(maxExtent);
            maxExtent.set(val);
            fireChange("AC.LAYOUT.maxExtent", oldValue, val);
        }
    }

    /**
     * Returns the extents of the layout as defined by {@link #minExtent} and {@link #maxExtent}.
     * @return the extents, or an empty set if both points are at the origin.
     */
    public Bounds3D getExtents()
    {
        // Points read without codes 14/15 stay at the origin, and such a layout gets an empty box.
        if (Geometries.pointsEqual(minExtent, Point3.ORIGIN) && Geometries.pointsEqual(maxExtent, Point3.ORIGIN))
        {
            return Bounds3DBuilder.EMPTY;
        }
        return Bounds3D.of(minExtent, maxExtent);
    }


    /**
     * Whether this layout's block exists and contains entities.
     * @return {@code true} if there are entities in the block
     */
    public boolean hasBlock()
    {
        BlockBegin bd = getBlock();
        // A block that exists but holds no entities counts as having no block.
        return bd != null && !bd.getEntities(false).isEmpty();
    }

    /**
     * Returns the bounding box of the layout as defined by the plot settings.
     * @return the box
     */
    public Bounds3D getBounds()
    {
        // The box depends on the plot type. Screen uses the referenced viewport's box. Extents
        // uses getExtents. Layout uses the paper box from getPlotTransform. Limits uses minLimits
        // and maxLimits. View uses a named view looked up by name. Window uses the plot window
        // corners at z 0. Anything unmatched gives an empty box.
        switch (plotSettings.getPlotType())
        {
            case Screen:
                if (viewport == null)
                {
                    return Bounds3D.EMPTY;
                }
                // Only a Viewport or a ViewportEntity gives a box; any other kind of referenced
                // object yields an empty box.
                ViewportLike f = castOrNull(viewport, Viewport.class);
                if (f == null)
                {
                    f = castOrNull(viewport, ViewportEntity.class);
                }
                if (f == null)
                {
                    return Bounds3D.EMPTY;
                }
                return boundsOf(f);
            case Extents:
                return getExtents();
            case Layout:
                return getPlotTransform().toAttributeSet();
            case Limits:
            {
                Bounds3DBuilder attributes = new Bounds3DBuilder();
                attributes.include(minLimits);
                attributes.include(maxLimits);
                return attributes;
            }
            case View:
            {
                ViewRecord k = getDrawing().findView(plotSettings.getPlotViewName());
                if (k == null)
                {
                    return Bounds3D.EMPTY;
                }
                return boundsOf(k);
            }
            case Window:
            {
                Bounds3DBuilder attributes = new Bounds3DBuilder();
                attributes.add(plotSettings.getWindowLowerLeftX(),
                        plotSettings.getWindowLowerLeftY(),
                        0.0);
                attributes.add(plotSettings.getWindowUpperRightX(),
                        plotSettings.getWindowUpperRightY(),
                        0.0);
                return attributes;
            }
        }
        return Bounds3D.EMPTY;
    }

    /**
     * Returns the paper bounds of this layout as given by paper size, plot rotation
     * and plot type of the plot settings.
     * @return the bounds, or an empty box if there is no active viewport.
     */
    public BoundingBox getPlotTransform()
    {
        // Starts at the plane origin and reaches to the paper size, swapping width and height for
        // quarter turns. For example, 297 by 210 paper turned a quarter gives (0,0) to (210,297).
        // The box then grows to take in one more point chosen by plot type.
        if (activeViewport == null)
        {
            return BoundingBox.EMPTY;
        }
        BoundsBuilder bb = new BoundsBuilder();
        bb.include(PlanePoint.ORIGIN);
        switch (plotSettings.getPlotRotation())
        {
            case None:
            case Half:
                bb.include(plotSettings.convertFromSupplier(plotSettings::getPaperWidth),
                        plotSettings.convertFromSupplier((Supplier<de.torrino.util.measure.Length>) plotSettings::getPaperHeight));
                break;
            case QuarterCounterClockWise:
            case QuarterClockWise:
                bb.include(plotSettings.convertFromSupplier((Supplier<de.torrino.util.measure.Length>) plotSettings::getPaperHeight),
                        plotSettings.convertFromSupplier(plotSettings::getPaperWidth));
                break;
        }

        Bounds3D extents = getExtents();
        switch (plotSettings.getPlotType())
        {
            case Extents:
                bb.include(activeViewport.getOrigin());
                break;
            case Layout:
                if (extents.isValid())
                {
                    bb.include(extents.getOrigin());
                }
                break;
            case Window:
                // Includes the window centre; for example, corners (0,0) and (10,4) add the point
                // (5,2).
                bb.include(new MutablePoint(
                        0.5 * (plotSettings.getWindowLowerLeftX() + plotSettings.getWindowUpperRightX()),
                        0.5 * (plotSettings.getWindowLowerLeftY() + plotSettings.getWindowUpperRightY())
                ));
                break;
        }
        return bb.build();
    }

    public static Bounds3D boundsOf(ViewportLike f)
    {
        // Spans the centre plus and minus half the width and height. For example, centre (5,5),
        // width 4 and height 2 give (3,4) to (7,6), both at the centre's z.
        Bounds3DBuilder bounds = new Bounds3DBuilder();
        MutableVector3D corner = new MutableVector3D(0.5 * f.getWidth(), 0.5 * f.getHeight(), 0.0);
        bounds.add(f.getCenter().add(corner));
        bounds.add(f.getCenter().subtract(corner));
        return bounds;
    }


    public double getElevation()
    {
        return elevation;
    }

    public void setElevation(double val)
    {
        // A NaN value never equals the stored one, so setting NaN fires a change every time.
        if (val != elevation)
        {
            double oldValue = elevation;
            elevation = val;
            fireChange("AC.LAYOUT.elevation", Double.valueOf(oldValue), Double.valueOf(val));
        }
    }

    /**
     * Unlike the other setters, the UCS setters below fire no change events.
     */
    public void setUcsOrigin(Point3 val)
    {
        ucsOrigin.set(val);
    }

    public void setUcsXAxis(Vector3D val)
    {
        ucsXAxis.set((Coord3D) val);
    }

    public void setUcsYAxis(Vector3D val)
    {
        ucsYAxis.set((Coord3D) val);
    }

    public void setUcsOrthoType(UcsRecord.OrthoType val)
    {
        ucsOrthoType = val;
    }

    public BlockTableRecord getBlockRecord()
    {
        return paperSpaceBlock;
    }

    public void setBlockRecord(BlockTableRecord val)
    {
        // updateViewport runs before fireChange so listeners already see the recomputed active
        // viewport. Unlike the constructor, this does not call setLayout on the new block record.
        if (val != paperSpaceBlock)
        {
            BlockTableRecord oldValue = paperSpaceBlock;
            paperSpaceBlock = val;
            updateViewport();
            fireChange("AC.BLOCK_RECORD", oldValue, paperSpaceBlock);
        }
    }

    public BlockBegin getBlock()
    {
        return paperSpaceBlock != null ? paperSpaceBlock.getBlockDef() : null;
    }

    /**
     * Gets the active viewport in this layout or the layout itself if there is none.
     * @return the active viewport.
     */
    public CopyTarget<?> getActiveViewport()
    {
        // Without an active viewport it falls back to the referenced viewport as a Viewport, then
        // to the reference itself if it is a LayoutLike, and finally to this layout.
        if (activeViewport == null)
        {
            Viewport vp = CopyTarget.asOrNull(viewport, Viewport.class, LookupOption.DEFAULT);
            if (vp != null)
            {
                return vp;
            }
            if (viewport instanceof LayoutLike)
            {
                return viewport;
            }
            return this;
        }
        return activeViewport;
    }

    public Viewport getViewport()
    {
        return activeViewport;
    }

    public void setViewportFromLayout(Viewport viewport)
    {
        setViewport(viewport);
    }

    public void setViewportFromBlock(ViewportEntity val)
    {
        setViewport(val);
    }

    private void setViewport(CopyTarget<?> val)
    {
        // activeViewport is cleared before updateViewport. If the block is missing or erased, it
        // stays null and getActiveViewport falls back to the reference.
        if (val != viewport)
        {
            CopyTarget oldValue = viewport;
            viewport = val;
            activeViewport = null;
            updateViewport();
            fireChange("AC.LAYOUT.viewport", oldValue, val);
        }
    }

    void updateViewport()
    {
        // With no block or an erased block, activeViewport is left untouched instead of being
        // cleared.
        BlockBegin bd = getBlock();
        if (bd == null || bd.isErased())
        {
            return;
        }
        ViewportFinder vpFinder = new ViewportFinder();
        // Entities are visited in block order, and the loop stops at the first match.
        for (Entity entity : bd.getEntities(false))
        {
            entity.accept(vpFinder);
            if (vpFinder.viewportFound != null)
            {
                break;
            }
        }
        activeViewport = vpFinder.viewportFound;
    }


    public void setNamedUcs(UcsRecord val)
    {
        namedUcs = val;
    }

    public void setBaseUcs(UcsRecord val)
    {
        baseUcs = val;
    }

    @Override
    public void collectProperties(Consumer consumer)
    {
        // Each property carries the group code used when reading and writing. Reference handles
        // are reported only for references that are set.
        super.collectProperties(consumer);
        consumer.accept(PropertyFactory.create("infLAYOUTname", getName(), new int[]{1}));
        consumer.accept(PropertyFactory.create("infLAYOUTflags", flags, new int[]{70}));
        consumer.accept(PropertyFactory.create("infLAYOUTtabOrder", Short.valueOf(tabOrder), new int[]{71}));
        consumer.accept(PropertyFactory.create("infLAYOUTminLimits", minLimits, 10));
        consumer.accept(PropertyFactory.create("infLAYOUTmaxLimits", maxLimits, 11));
        consumer.accept(PropertyFactory.create("infLAYOUTinsertionBase", insertionBase, 12));
        consumer.accept(PropertyFactory.create("infLAYOUTminExtent", minExtent, 14));
        consumer.accept(PropertyFactory.create("infLAYOUTmaxExtent", maxExtent, 15));
        consumer.accept(PropertyFactory.create("infLAYOUTelevation", Double.valueOf(elevation), new int[]{146}));
        consumer.accept(PropertyFactory.create("infLAYOUTucsOrigin", ucsOrigin, 13));
        consumer.accept(PropertyFactory.create("infLAYOUTucsXAxis", ucsXAxis, 16));
        consumer.accept(PropertyFactory.create("infLAYOUTucsYAxis", ucsYAxis, 17));
        consumer.accept(PropertyFactory.create("infLAYOUTucsOrthoType", ucsOrthoType, new int[]{76}));
        if (paperSpaceBlock != null)
        {
            consumer.accept(PropertyFactory.create("infLAYOUTpaperSpaceBlockHandle", paperSpaceBlock.getHandle(), 330));
        }
        if (viewport != null)
        {
            consumer.accept(PropertyFactory.create("infLAYOUTviewportHandle", viewport.getHandle(), 331));
        }
        if (namedUcs != null)
        {
            consumer.accept(PropertyFactory.create("infLAYOUTnamedUcsHandle", namedUcs.getHandle(), 345));
        }
        if (baseUcs != null)
        {
            consumer.accept(PropertyFactory.create("infLAYOUTbaseUcsHandle", baseUcs.getHandle(), 346));
        }
        if (shadePlot != null)
        {
            consumer.accept(PropertyFactory.create("infLAYOUTshadePlotHandle", shadePlot.getHandle(), 333));
        }
        plotSettings.collectProperties(consumer);
    }

    @Override
    public Point3 getCenter()
    {
        // An invalid box gives Point3.UNDEFINED here, and getWidth and getHeight give NaN, so
        // callers must check for these.
        Bounds3D basic = getBounds();
        return basic.isValid() ? basic.getOrigin() : Point3.UNDEFINED;
    }

    @Override
    public double getWidth()
    {
        Bounds3D basic = getBounds();
        return basic.isValid() ? basic.getUpper().getX() - basic.getLower().getX() : Double.NaN;
    }

    @Override
    public double getHeight()
    {
        Bounds3D basic = getBounds();
        return basic.isValid() ? basic.getUpper().getY() - basic.getLower().getY() : Double.NaN;
    }

    @Override
    public PlanePoint getOrigin()
    {
        return new MutablePoint(getCenter());
    }

    @Override
    public Vector3D getNormal()
    {
        return Vector3D.Z_AXIS;
    }

    @Override
    public Point3 getTarget()
    {
        return Point3.ORIGIN;
    }

    /**
     * Layouts have no camera, so lens length and both clip distances are fixed values.
     */
    @Override
    public double getLensLength()
    {
        return 50.0;
    }

    @Override
    public double getClipBack()
    {
        return 0.0;
    }

    @Override
    public double getClipFront()
    {
        return 0.0;
    }

    @Override
    public double getSpanX()
    {
        return getWidth();
    }

    @Override
    public double getSpanY()
    {
        return getHeight();
    }

    @Override
    public Angle getRotation()
    {
    	return Angle.ZERO;
    }

    @Override
    public de.torrino.util.Iterables<Units> getSupportedUnits()
    {
    	return LayoutLike.Units.ALL;
    }

    @Override
    public boolean isSimple()
    {
        // A ViewportEntity reference makes the layout non-simple, while no reference or a Viewport
        // reference makes it simple.
        return viewport == null || viewport instanceof Viewport;
    }

    /**
     * Get the clash state of the layout's name.
     * @return the clash state.
     */
    @Override
    public NamedEntity.ClashKind getClashKind()
    {
        // The name clashes with any other style of the same name in the drawing.
        Object other = getDrawing().getLayouts().getByName(getName());
        // This layout itself is excluded, so only a different layout with the same name is a
        // forbidden clash.
        return other != null && other != this ? NamedEntity.ClashKind.ForbiddenClash : NamedEntity.ClashKind.NoClash;
    }

    @Override
    public boolean isClashingWith(String name)
    {
        // Unlike getClashKind, this does not exclude this layout, so its own current name reports
        // a clash.
        return getDrawing().getLayouts().getByName(name) != null;
    }

    @Override
    protected void onActivate()
    {
        // Registers the layout with the drawing and recomputes activeViewport. If no viewport was
        // read, it takes the "*Active" viewport for a model space block, or otherwise the active
        // viewport found in the block. The field is set directly, without a change event.
        super.onActivate();
        getDrawing().addPlotStyle(this);
        updateViewport();
        if (viewport == null)
        {
            if (paperSpaceBlock != null && paperSpaceBlock.isModelSpace())
            {
                viewport = getDrawing().findViewport("*Active");
            }
            else if (activeViewport != null)
            {
                viewport = activeViewport;
            }
        }
    }

    @Override
    public void accept(DbVisitor visitor)
    {
        visitor.visit(this);
    }

    @Override
    protected Layout copyTo(DatabaseSession session, Drawing drawing)
    {
        Layout copy = visit(session);
        // The copy is registered with the target drawing only when it is not erased.
        if (!copy.isErased())
        {
            drawing.addPlotStyle(copy);
        }
        return copy;
    }

    @Override
    public Category getCategory()
    {
        return Category.Substantial;
    }

    @Override
    public de.torrino.util.Iterables<EntityType> getDisplayFlags()
    {
        return getDependencies().with(EntityType.Name).with(EntityType.Path);
    }

    public boolean isAnnotative()
    {
        // Only a first tag with group code 1070 in the "AcadAnnoAV" xdata decides the result;
        // missing xdata, no tags or any other first code mean false.
        EedGroup annoData = getXData("AcadAnnoAV");
        if (annoData != null)
        {
            Tag[] tags = annoData.getCodes(false);
            if (tags.length >= 1)
            {
                if (tags[0].getGroupCode() == 1070)
                {
                    return tags[0].getBoolean();
                }
            }
        }
        return false;
    }

    @Override
    protected Layout createEntity(Drawing target)
    {
        return newInstance(target);
    }

    @Override
    public Layout createEmpty(Drawing target)
    {
        return createLayoutFor(target);
    }

    /** Orders the model layout first, all others by tab order. */
    public static final Comparator<Layout> LAYOUT_ORDER = (o1, o2) -> {
        if ("Model".equals(o1.getName()))
        {
            return "Model".equals(o2.getName()) ? 0 : -1;
        }
        if ("Model".equals(o2.getName()))
        {
            return 1;
        }
        // Both tab orders are shorts, so their difference fits in an int without overflow. For
        // example, tabs 3 and 1 give 2, and the first layout sorts later.
        return o1.getTabOrder() - o2.getTabOrder();
    };

    /**
     * Each constant wraps the BitFlag for its bit index and delegates to it. DEFAULT_FLAGS holds
     * only CurrentPsLtScale.
     */
    public enum LayoutFlags implements BitFlag
    {
        CurrentPsLtScale(0), CurrentLimCheck(1);

        public static final de.torrino.util.Iterables<LayoutFlags> ALL_FLAGS =
                de.torrino.util.Iterables.FACTORY.ofType(LayoutFlags.class);
        public static final de.torrino.util.Iterables<LayoutFlags> DEFAULT_FLAGS =
                ALL_FLAGS.of(CurrentPsLtScale);

        private final BitFlag flag;

        LayoutFlags(int bit)
        {
            this.flag = BitFlags.forBit(bit);
        }

        @Override
        public boolean isSetIn(BitMask flag)
        {
            return this.flag.isSetIn(flag);
        }

        @Override
        public BitMask setIn(BitMask flag)
        {
            return this.flag.setIn(flag);
        }

        @Override
        public BitMask clearIn(BitMask flag)
        {
            return this.flag.clearIn(flag);
        }

        public static de.torrino.util.Iterables<LayoutFlags> fromValue(int value)
        {
            return de.torrino.util.Iterables.fromValue(value, LayoutFlags.class);
        }
    }

    /** Finds the first viewport which is simple, or which has id 0 and lies on a layer that is on. */
    private static class ViewportFinder extends EntityVisitorAdapter
    {

        private Viewport viewportFound = null;

        @Override
        public void visit(Viewport viewport)
        {
            // The null check keeps the first match even if the visitor is called again. A paper
            // space view is taken regardless of layer, while a viewport with id 0 needs a visible
            // layer.
            if (viewportFound == null &&
                    (viewport.isPaperSpaceView() ||
                            (viewport.getViewportId() == 0 && viewport.getLayer().isVisible())))
            {
                viewportFound = viewport;
            }
        }
    }


    static final de.torrino.util.Iterables<ObjectCapability> SHADE_FORMAT = ObjectCapability.ALL;
}
