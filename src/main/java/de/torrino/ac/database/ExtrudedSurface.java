/*
 * Models an extruded surface entity on top of AcSurface, adding a class-data record, an extrusion
 * vector and an entity transform matrix. Reading is streamed by group code: every read method
 * first offers the value to a pending class-data reader kept in the parse context under
 * "EXTRUDED_SURFACE.CLASS_DATA". That reader is dropped at the first code it does not accept; the
 * method then handles its own codes and passes the rest to the superclass. Group 90 installs that
 * reader, group 100 with this subclass name resets the record, 10/20/30 fill the vector and 40
 * feeds the matrix. validate resolves the record before superclass validation, and
 * writeSurfaceData emits the same groups in read order.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;

import de.torrino.cad.CompletionMode;
import de.torrino.cad.Drawing;
import unnamed.Matrix4;
import unnamed.MutableVector3D;
import unnamed.ParseContext;
import unnamed.Sink3D;
import unnamed.Transform;
import unnamed.TrackingWriter;
import unnamed.Vector3D;

/**
 * Represents an "extruded surface".
 *
 * @dxf.sub_class AcDbExtrudedSurface
 */
public class ExtrudedSurface extends AcSurface<ExtrudedSurface> {
    /**
     * The record is final and shared by reading, copying and writing; copyFrom and the 100 marker
     * change its contents in place rather than replacing it.
     */
    private final SurfaceBase.ClassRecord       surfaceData = new SurfaceBase.ClassRecord();
    /**
     * Both this vector and the matrix below are final, so setters and copyFrom overwrite their
     * contents with set instead of assigning new objects.
     */
    private final MutableVector3D      extrusionVector;
    private final Matrix4   entityTransform;

    public ExtrudedSurface(Drawing drawing) {
        super(drawing);
        extrusionVector = new MutableVector3D();
        entityTransform = new Matrix4();
    }

    @Override
    protected void copyFrom(CopyTarget other, DatabaseSession session) {
        super.copyFrom(other, session);
        // The superclass copy runs first; the cast throws ClassCastException if other is not an
        // ExtrudedSurface.
        final ExtrudedSurface src = (ExtrudedSurface) other;
        surfaceData.copyFrom(src.surfaceData);
        extrusionVector.set(src.extrusionVector);
        entityTransform.set(src.entityTransform);
    }

    public SurfaceBase.ClassRecord getSurfaceData() {
        // Returns the entity's own record, so changes made by the caller apply to this surface.
        return surfaceData;
    }

    public void setExtrusionVector(Vector3D ec) {
        // Replaces the vector with the given one instead of adding to it.
        extrusionVector.set(new MutableVector3D());
        extrusionVector.add(ec);
    }

    public void setEntityTransform(Transform ff) {
        entityTransform.set(ff);
    }

    @Override
    public boolean readString(short groupCode, String value, ParseContext q) {
        // A class-data reader stays in the parse context across calls while it accepts codes. Once
        // a code falls outside it, the reader is removed and that same value is processed below,
        // so the group that follows a class-data run is not lost.
        SurfaceBase.ClassData clsData = q.getData("EXTRUDED_SURFACE.CLASS_DATA", SurfaceBase.ClassData.class);
        if (clsData != null) {
            if (clsData.acceptsGroupCode(groupCode)) {
                return clsData.readString(groupCode, value, q);
            } else {
                q.removeData("EXTRUDED_SURFACE.CLASS_DATA");
            }
        }
        switch (groupCode) {
            case 100: {
                // Only the exact subclass marker resets the record, so data from an earlier read
                // does not carry over; the string still reaches the superclass because this case
                // breaks instead of returning.
                if ("AcDbExtrudedSurface".equals(value)) {
                    surfaceData.reset();
                }
                break;
            }
        }
        return super.readString(groupCode, value, q);
    }

    @Override
    public boolean readInt(short groupCode, int value, ParseContext q) {
        SurfaceBase.ClassData clsData = q.getData("EXTRUDED_SURFACE.CLASS_DATA", SurfaceBase.ClassData.class);
        if (clsData != null) {
            if (clsData.acceptsGroupCode(groupCode)) {
                return clsData.readInt(groupCode, value, q);
            } else {
                q.removeData("EXTRUDED_SURFACE.CLASS_DATA");
            }
        }
        switch (groupCode) {
            case 90: {
                // Group 90 always counts as consumed: if createData returns null, no reader is
                // installed and the following codes go straight to the normal switches.
                SurfaceBase.ClassData newData = surfaceData.createData(value);
                if (newData != null) {
                    q.putData("EXTRUDED_SURFACE.CLASS_DATA", newData);
                }
                return true;
            }
            default: return super.readInt(groupCode, value, q);
        }
    }

    @Override
    public boolean readDouble(short groupCode, double value, ParseContext q) {
        SurfaceBase.ClassData clsData = q.getData("EXTRUDED_SURFACE.CLASS_DATA", SurfaceBase.ClassData.class);
        if (clsData != null) {
            if (clsData.acceptsGroupCode(groupCode)) {
                return clsData.readDouble(groupCode, value, q);
            } else {
                q.removeData("EXTRUDED_SURFACE.CLASS_DATA");
            }
        }
        switch (groupCode) {
            case 10:
            case 20:
            case 30: {
                // All three coordinate codes go to the extrusion vector; writeDouble receives the
                // group code, which is the only thing that tells the three cases apart here.
                writeDouble(extrusionVector, groupCode, value);
                return true;
            }
            case 40: {
                // Each group-40 value arrives in its own call, so addMatrixValue gets the parse
                // context and a key of its own to continue filling the matrix from earlier values.
                addMatrixValue(q, "EXTRUDED_ENTITY_TRANSFORM", entityTransform, value);
                return true;
            }
            default: return super.readDouble(groupCode, value, q);
        }
    }

    @Override
    public boolean readShort(short groupCode, short value, ParseContext q) {
        SurfaceBase.ClassData clsData = q.getData("EXTRUDED_SURFACE.CLASS_DATA", SurfaceBase.ClassData.class);
        if (clsData != null) {
            if (clsData.acceptsGroupCode(groupCode)) {
                return clsData.readShort(groupCode, value, q);
            } else {
                q.removeData("EXTRUDED_SURFACE.CLASS_DATA");
            }
        }
        return super.readShort(groupCode, value, q);
    }

    @Override
    public boolean readLong(short groupCode, long value, ParseContext q) {
        SurfaceBase.ClassData clsData = q.getData("EXTRUDED_SURFACE.CLASS_DATA", SurfaceBase.ClassData.class);
        if (clsData != null) {
            if (clsData.acceptsGroupCode(groupCode)) {
                return clsData.readLong(groupCode, value, q);
            } else {
                q.removeData("EXTRUDED_SURFACE.CLASS_DATA");
            }
        }
        return super.readLong(groupCode, value, q);
    }

    @Override
    public boolean readBytes(short groupCode, byte[] value, ParseContext q) {
        SurfaceBase.ClassData clsData = q.getData("EXTRUDED_SURFACE.CLASS_DATA", SurfaceBase.ClassData.class);
        if (clsData != null) {
            if (clsData.acceptsGroupCode(groupCode)) {
                return clsData.readBytes(groupCode, value, q);
            } else {
                q.removeData("EXTRUDED_SURFACE.CLASS_DATA");
            }
        }
        return super.readBytes(groupCode, value, q);
    }

    @Override
    public boolean validate(ParseContext q) {
        // &= does not short-circuit, so the superclass validation runs even when resolving the
        // record fails; the result is true only if both succeed.
        boolean ret = surfaceData.resolve(q);
        ret &= super.validate(q);
        return ret;
    }

    @Override
    protected void writeSurfaceData(TrackingWriter t) {
        // The order matches reading: the marker must come before the 90 data so that a reader
        // resets the record before refilling it, and the superclass groups follow this subclass's
        // own.
        t.writeString(100, "AcDbExtrudedSurface");
        surfaceData.write(t, 90);
        t.writePath(10, extrusionVector);
        writeMatrix(t, 40, entityTransform);
        super.writeSurfaceData(t);
    }

    @Override
    public String getClassName() {
        return super.getClassName();
    }

    @Override
    protected ExtrudedSurface createEmpty(Drawing drawing) {
        return new ExtrudedSurface(drawing);
    }

    @Override
    public void accept(EntityVisitor visitor) {
        visitor.visit(this);
    }



    @Override
    public void drawWith(Sink3D sink, Transform transform, CompletionMode mode, boolean b) {
    }

    @Override
    public String getDxfName() {
        return "EXTRUDEDSURFACE";
    }

    @Override
    public EntityContextVisitor.EntityTypeName getVisitorType() {
        return EntityContextVisitor.EXTRUDED_SURFACE;
    }

    @Override
    public <S> void accept(EntityContextVisitor<S> visitor, S state) {
        visitor.visit(this, state);
    }
}
