package de.torrino.ac.db.context;

import de.torrino.ac.database.AxisScaling;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DatabaseSession;
import de.torrino.ac.database.AbstractDbObject;
import de.torrino.ac.database.Handle;
import de.torrino.ac.database.Viewport;
import de.torrino.ac.database.Property;
import de.torrino.ac.database.PropertyFactory;

import java.util.function.Consumer;

import unnamed.Angle;
import unnamed.ParseContext;
import unnamed.TrackingWriter;
import unnamed.Vector3D;

/**
 * View context data for hatch entity.
 */
public class HatchViewContextData extends HatchPatternContext<HatchViewContextData> {
    /**
     * Set from a callback when reading or copying, so it can still be null afterwards; write and
     * collectProperties pass it on as it is.
     */
    private Viewport viewport;
    private Vector3D viewDirection;
    private Angle viewTwistAngle;
    private boolean fixRotation;

    /**
     * Creates a new hatch view context data, using default values.
     */
    public HatchViewContextData() {
        // Defaults are a view along the Z axis with no twist; groups 10/20/30 and 51 replace them
        // while reading.
        viewDirection = Vector3D.Z_AXIS;
        viewTwistAngle = Angle.ZERO;
    }

    /**
     * Creates a new hatch view context data, using values from a source.
     *
     * @param source  the context data to copy
     * @param session the session
     */
    public HatchViewContextData(HatchViewContextData source, DatabaseSession session) {
        super(source, session);
        if (source.viewport != null) {
            // The field is assigned inside the callback, so it is only set once the session
            // resolves a copy of the source viewport.
            session.copyReference(source.viewport.getObject(),
                    DatabaseSession.CreateMode.DontCreate,
                    (src, copy) -> this.viewport = copy.getObject(Viewport.class));
        }
        // The direction and angle are assigned by reference and shared with the source.
        viewDirection = source.viewDirection;
        viewTwistAngle = source.viewTwistAngle;
        fixRotation = source.fixRotation;
    }

    @Override
    public void writeProperties(CopyTarget.CopyVisitor visitor) {
        // Registers the viewport with the copy visitor; it is passed even when null.
        visitor.addObject(viewport);
    }

    @Override
    public boolean readShort(short code, short value, ParseContext context) {
        // Codes are taken here only inside the AcDbHatchViewContextData subclass section; the same
        // codes elsewhere fall through to the superclass.
        if (context.isSubclass("AcDbHatchViewContextData")) {
            //noinspection SwitchStatementWithoutDefaultBranch
            switch (code) {
                case 290:  // fix rotation flag
                    fixRotation = value != 0;
                    return true;
            }
        }
        return super.readShort(code, value, context);
    }

    @Override
    public boolean readDouble(short code, double value, ParseContext context) {
        if (context.isSubclass("AcDbHatchViewContextData")) {
            //noinspection SwitchStatementWithoutDefaultBranch
            switch (code) {
                case 10:  // view direction
                case 20:  // view direction
                case 30:  // view direction
                    // Each of 10, 20 and 30 replaces one coordinate, so any coordinate not read
                    // keeps its Z axis default.
                    viewDirection = AxisScaling.withCoordinate(viewDirection, code, value);
                    return true;
                case 51:  // View twist angle
                    viewTwistAngle = Angle.of(value);
                    return true;
            }
        }
        return super.readDouble(code, value, context);
    }

    @Override
    public boolean readString(short code, String value, ParseContext context) {
        if (context.isSubclass("AcDbHatchViewContextData")) {
            //noinspection SwitchStatementWithoutDefaultBranch
            switch (code) {
                case 330:  // viewport handle
                    long handle = Handle.parseHandle(value);
                    // A zero handle means no viewport, and the field keeps its current value.
                    if (handle != 0) {
                        // The viewport is assigned in the callback, not here, so it may still be
                        // null when this method returns.
                        context.resolveHandle(handle, target -> viewport = target.getObject(Viewport.class));
                    }
                    return true;
            }
        }
        return super.readString(code, value, context);
    }

    @Override
    public void writeTo(TrackingWriter writer) {
        super.writeTo(writer);
        // The subclass marker follows the superclass groups, which is the order the isSubclass
        // checks expect when reading.
        AbstractDbObject.writeOptionalString(writer, "AcDbHatchViewContextData");
        writer.write(330, viewport);
        writer.write(10, viewDirection);
        writer.write(51, viewTwistAngle);
        writer.write(290, fixRotation);
    }

    @Override
    public void collectProperties(Consumer<Property> collector) {
        super.collectProperties(collector);
        collector.accept(PropertyFactory.createGroupedSingle("ContextData:HatchViewContext:viewport", viewport, viewport, 330));
        collector.accept(PropertyFactory.createCoded("ContextData:HatchViewContext:viewDirection", viewDirection, new int[]{10, 20, 30}));
        collector.accept(PropertyFactory.createCoded("ContextData:HatchViewContext:viewTwistAngle", viewTwistAngle, new int[]{51}));
        collector.accept(PropertyFactory.createBooleanCoded("ContextData:HatchViewContext:fixRotation", fixRotation, 290));
    }

    @Override
    public HatchViewContextData copyFor(DatabaseSession session) {
        return new HatchViewContextData(this, session);
    }

    @Override
    public boolean readRecord(ParseContext context) {
        // A record counts as an annotation scale record when either this subclass or the
        // superclass recognizes the current section.
        return context.isSubclass("AcDbHatchViewContextData") || super.readRecord(context);
    }

    /**
     * Gets the viewport.
     *
     * @return the viewport, or <code>null</code> if not available
     */
    public Viewport getViewport() {
        // Returns the viewport, or null when none was read, resolved or set.
        return viewport;
    }

    /**
     * Sets the active viewport
     *
     * @param viewport the new viewport
     */
    public void setViewport(Viewport viewport) {
        this.viewport = viewport;
    }

    /**
     * Sets the view direction.
     *
     * @param direction the new view direction
     */
    public void setViewDirection(Vector3D direction) {
        // A null direction throws a NullPointerException here.
        viewDirection = direction.copy();
    }

    /**
     * Sets the view twist angle.
     *
     * @param viewTwistAngle the angle
     */
    public void setViewTwistAngle(Angle viewTwistAngle) {
        this.viewTwistAngle = viewTwistAngle;
    }

    /**
     * Gets the pattern angle. This is the view twist angle.
     *
     * @return the view twist angle
     */
    @Override
    public Angle getPatternAngle() {
        // The pattern angle and the view twist angle are the same field, so setting one changes
        // the other.
        return viewTwistAngle;
    }

    /**
     * Sets whether the rotation is fixed.
     *
     * @param fix {@code true} if rotation becomes fixed
     */
    public void setFixRotation(boolean fix) {
        this.fixRotation = fix;
    }
}
