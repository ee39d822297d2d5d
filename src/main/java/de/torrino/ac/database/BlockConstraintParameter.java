/*
 * Adds one object handle to the two-point parameter base. The handle is read from code 330 under
 * the AcDbBlockConstraintParameter subclass and written back after that marker. Copying and handle
 * collection pass the handle on, so the reference follows the object.
 */
package de.torrino.ac.database;

import de.torrino.ac.db.DbObject;

import de.torrino.cad.Drawing;
import unnamed.ParseContext;
import unnamed.TrackingWriter;

public abstract class BlockConstraintParameter<T extends BlockConstraintParameter<T>> extends BlockTwoPointParameter<T> {

    private Handle objectRef;

    protected BlockConstraintParameter(Drawing drawing) {
        super(drawing);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void copyFrom(CopyTarget<?> src, DatabaseSession session) {
        super.copyFrom(src, session);

        BlockConstraintParameter source = (BlockConstraintParameter) src;
        // A null handle is not copied. Otherwise the session remaps it and the callback stores the
        // new handle, so objectRef is set only when the session invokes the callback.
        if (source.objectRef != null) {
            session.copyReference(source.objectRef, DatabaseSession.CreateMode.SharedCreate,
                    (oldRef, newRef) -> this.objectRef = newRef);
        }
    }

    @Override
    public boolean readString(short code, String value, ParseContext pc) {
        if (pc.hasSubclass("AcDbBlockConstraintParameter")) {
            switch (code) {
                case 100:
                    // Code 100 leaves the switch and falls through to the superclass.
                    break;
                case 330:
                    // The parsed handle is resolved through the reader, and the callback stores
                    // the result.
                    pc.readHandle(Handle.parseHandle(value), newRef -> objectRef = newRef);
                    return true;
                default:
                    return false;
            }
        }
        return super.readString(code, value, pc);
    }

    @Override
    protected void writeProperties(TrackingWriter tw) {
        super.writeProperties(tw);
        writeOptionalString(tw, "AcDbBlockConstraintParameter");
        tw.writeHandle(330, objectRef);
    }

    public void setObjectRef(Handle objectRef) {
        this.objectRef = objectRef;
    }

    @Override
    protected void collectHandles(CopyVisitor visitor) {
        super.collectHandles(visitor);
        visitor.add(objectRef);
    }
}
