/*
 * Holds the definition of a revolved surface: axis start point and direction, start and end
 * angles, a transform matrix, sweep values, closed and solid flags, and a versioned class record.
 * The read methods fill these from group codes, and writeSurfaceData writes them in the same
 * groups. Group 90 creates version data and parks it in the ParseContext under
 * "REVOLVED_SURFACE.CLASS_DATA". Every read method except readString then offers each group to
 * that data first, and drops the entry at the first code it does not accept, so the version groups
 * must arrive as one unbroken run. drawWith emits nothing.
 */
package de.torrino.ac.database;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.Drawing;

import unnamed.Coord3D;
import unnamed.Vector4Like;
import unnamed.Vector3D;
import unnamed.Point3;
import unnamed.Transform;
import unnamed.MutableVector3D;
import unnamed.Matrix4;
import unnamed.Point3D;
import unnamed.ParseContext;
import unnamed.TrackingWriter;
import unnamed.Angle;
import unnamed.Sink3D;

public class RevolvedSurface extends SurfaceBase<RevolvedSurface>
{


    /**
     * Reset when the AcDbRevolvedSurface marker is read, filled through createData on group 90,
     * and written first under group 90.
     */
    private final ClassRecord revolutionData = new ClassRecord();

    private final Point3D axisStart = new Point3D();
    /**
     * Holds the values of groups 11, 21 and 31, starting as DEFAULT_AXIS until they are read.
     */
    private final MutableVector3D axisEnd = new MutableVector3D(Vector3D.DEFAULT_AXIS);
    private Angle startAngle = Angle.ZERO;
    /**
     * Until groups 40 and 41 arrive, the angles span from zero to a full circle.
     */
    private Angle endAngle = Angle.FULL_CIRCLE;
    /**
     * Filled from repeated group 42 values, one value per group.
     */
    private final Matrix4 transform = new Matrix4();
    private final Sweep sweep = new Sweep();
    private boolean closed;
    private boolean solid;

    public RevolvedSurface(Drawing doc)
    {
        super(doc);
    }

    @Override
    protected void copyFrom(CopyTarget<?> other, DatabaseSession session)
    {
        super.copyFrom(other, session);
        // The cast requires the source to be a RevolvedSurface; any other type throws
        // ClassCastException.
        RevolvedSurface otherSurface = (RevolvedSurface)other;

        // The final fields are updated in place through copyFrom and set; only the angle
        // references and flags are reassigned.
        revolutionData.copyFrom(otherSurface.revolutionData);

        axisStart.copyFrom((Vector4Like)otherSurface.axisStart);
        axisEnd.copyFrom((Vector4Like)otherSurface.axisEnd);
        startAngle = otherSurface.startAngle;
        endAngle = otherSurface.endAngle;
        transform.set(otherSurface.transform);
        sweep.copyFrom(otherSurface.sweep);
        closed = otherSurface.closed;
        solid = otherSurface.solid;
    }

    /**
     * Returns the field itself, so changes made by the caller act on this surface.
     */
    public ClassRecord getRevolutionData()
    {
        return revolutionData;
    }

    public void setAxisStart(Point3 axisStart)
    {
        this.axisStart.set(axisStart);
    }

    public void setAxisEnd(Vector3D axisDirection)
    {
        this.axisEnd.set((Coord3D)axisDirection);
    }

    public void setStartAngle(Angle startAngle)
    {
        this.startAngle = startAngle;
    }

    public void setEndAngle(Angle endAngle)
    {
        this.endAngle = endAngle;
    }

    public void setTransform(Transform transform)
    {
        this.transform.set(transform);
    }

    /**
     * Returns the field itself; groups 43 to 46 and sweep.write act on the same object.
     */
    public Sweep getSweep()
    {
        return sweep;
    }

    public void setClosed(boolean closed)
    {
        this.closed = closed;
    }

    public void setSolid(boolean solid)
    {
        this.solid = solid;
    }

    /*======================================================================*/
    @Override
    public boolean readString(short groupKind, String value, ParseContext context)
    {
        switch (groupKind)
        {
            case 100:
                // Only this exact marker resets the record. After the break, every 100 group, this
                // one included, still reaches the base class.
                if ("AcDbRevolvedSurface".equals(value))
                {
                    revolutionData.reset();
                }
                break;


        }
        return super.readString(groupKind, value, context);
    }


    @Override
    public boolean readShort(short groupKind, short value, ParseContext context)
    {
        // Pending version data from an earlier group 90 gets the first chance at this group.
        ClassData classData = context.getObjectByName("REVOLVED_SURFACE.CLASS_DATA", ClassData.class);
        if (classData != null)
        {
            // While the data accepts the code, the group is consumed there and the switch below is
            // skipped.
            if (classData.acceptsGroupCode(groupKind))
                return classData.readShort(groupKind, value, context);
            // The first code not accepted ends the version block. The entry is removed, and this
            // same group falls through to the normal handling below.
            context.remove("REVOLVED_SURFACE.CLASS_DATA");
        }

        switch (groupKind)
        {
            case 290:
                // Any nonzero short means true for groups 290 and 291, matching how they are
                // written as booleans.
                closed = value != 0;
                return true;
            case 291:
                solid = value != 0;
                return true;
        }
        return super.readShort(groupKind, value, context);
    }

    @Override
    public boolean readInt(short groupKind, int value, ParseContext context)
    {
        ClassData classData = context.getObjectByName("REVOLVED_SURFACE.CLASS_DATA", ClassData.class);
        if (classData != null)
        {
            if (classData.acceptsGroupCode(groupKind))
                return classData.readInt(groupKind, value, context);
            context.remove("REVOLVED_SURFACE.CLASS_DATA");
        }

        switch (groupKind)
        {
            case 90:
                // revolved surface version
                ClassData versionData = revolutionData.createData(value);
                if (versionData != null)
                    context.put("REVOLVED_SURFACE.CLASS_DATA", versionData);
                return true;
        }

        return super.readInt(groupKind, value, context);
    }

    @Override
    public boolean readDouble(short groupKind, double value, ParseContext context)
    {
        ClassData classData = context.getObjectByName("REVOLVED_SURFACE.CLASS_DATA", ClassData.class);
        if (classData != null)
        {
            if (classData.acceptsGroupCode(groupKind))
                return classData.readDouble(groupKind, value, context);
            context.remove("REVOLVED_SURFACE.CLASS_DATA");
        }

        switch (groupKind)
        {
            case 10:
            case 20:
            case 30:
                // axis start point
                axisStart.set(AxisScaling.getAxis(groupKind), value);
                return true;

            case 11:
            case 21:
            case 31:
                // axis direction
                axisEnd.set(AxisScaling.getAxis(groupKind), value);
                return true;

            case 40:
                // start angle
                startAngle = Angle.of(value);
                return true;
            case 41:
                // end angle
                endAngle = Angle.of(value);
                return true;

            case 42:
                // transform matrix
                addMatrixValue(context, "REVOLVED_SURFACE_TRANSFORM", transform, value);
                return true;

            case 43:
                // Groups 43 to 46 each set one sweep value; sweep.write(out, 43) writes them back
                // starting at 43.
                sweep.setFirstAngle(Angle.of(value));
                return true;

            case 44:
                sweep.setFirstValue(value);
                return true;

            case 45:
                sweep.setSecondValue(value);
                return true;

            case 46:
                sweep.setSecondAngle(Angle.of(value));
                return true;

        }

        return super.readDouble(groupKind, value, context);
    }


    @Override
    public boolean readLong(short groupKind, long value, ParseContext context)
    {
        ClassData classData = context.getObjectByName("REVOLVED_SURFACE.CLASS_DATA", ClassData.class);
        if (classData != null)
        {
            if (classData.acceptsGroupCode(groupKind))
                return classData.readLong(groupKind, value, context);
            context.remove("REVOLVED_SURFACE.CLASS_DATA");
        }

        // This class has no long codes of its own; once any pending version data is cleared, all
        // long groups go to the base class.
        return super.readLong(groupKind, value, context);
    }

    @Override
    public boolean readBytes(short groupKind, byte[] bytes, ParseContext context)
    {
        ClassData classData = context.getObjectByName("REVOLVED_SURFACE.CLASS_DATA", ClassData.class);
        if (classData != null)
        {
            if (classData.acceptsGroupCode(groupKind))
                return classData.readBytes(groupKind, bytes, context);
            context.remove("REVOLVED_SURFACE.CLASS_DATA");
        }

        return super.readBytes(groupKind, bytes, context);
    }

    /*======================================================================*/
    @Override
    protected void writeSurfaceData(TrackingWriter out)
    {
        // The marker is written first because reading it resets revolutionData before group 90
        // refills it.
        out.write(100, "AcDbRevolvedSurface");

        // revolved surface data
        revolutionData.write(out, 90);
        out.write(10, axisStart);
        out.write(11, axisEnd);
        out.write(40, startAngle.getRadians());
        out.write(41, endAngle.getRadians());
        // Written under 42, the code that addMatrixValue collects on reading.
        writeMatrix(out, 42, transform);
        sweep.write(out, 43);
        out.write(290, closed);
        out.write(291, solid);
    }

    @Override
    protected RevolvedSurface createEmpty(Drawing doc)
    {
        return new RevolvedSurface(doc);
    }

    @Override
    public String getTypeName()
    {
        return "REVOLVEDSURFACE";
    }


    @Override
    public EntityContextVisitor.EntityTypeName getVisitorType()
    {
        return EntityContextVisitor.REVOLVED_SURFACE;
    }

    /*======================================================================*/
    @Override
    public <S> void accept(EntityContextVisitor<S> visitor, S data)
    {
        visitor.visit(this, data);
    }

    /**
     * Sends nothing to the sink for any transform, mode or fill setting.
     */
    @Override
    public void drawWith(Sink3D sink, Transform t, CompletionMode dc, boolean fill)
    {
    }

    @Override
    public void accept(EntityVisitor visitor)
    {
        visitor.visit(this);
    }
}
