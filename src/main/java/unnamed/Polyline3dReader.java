/*
 * Reads a 3D polyline header from two flag bytes, then the version-dependent handle data. It then
 * links the sequence end found at the polyline's own handle.
 */
package unnamed;

import de.torrino.ac.database.Polyline3D;
import de.torrino.ac.database.SeqEnd;
import de.torrino.ac.database.SplineType;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.debug.Debug;

class Polyline3dReader extends EntityReaderBase<Polyline3D> {
    @Override
    public Polyline3D createObject(DwgReader reader) {
        return new Polyline3D(reader.getDrawing());
    }

    @Override
    public void readBody(DwgReader reader, ReadContext context, Polyline3D polyline) {
        char flags = reader.readFlags();
        char extraFlags = reader.readFlags();
        // The low two bits of the first byte pick the spline kind: 0 leaves the polyline without a
        // spline, 1 gives BSpline2, 2 gives BSpline3 and 3 gives Bezier. For example, flags 0x06
        // mask to 0x02 and give BSpline3.
        if ((flags & 0x03) != 0) {
            polyline.setSpline(true);
            // Inside this branch the masked value is always 1, 2 or 3, so the switch covers every
            // case and needs no default.
            switch (flags & 0x03) {
                case 0x01:
                    polyline.setSplineType(SplineType.BSpline2);
                    break;
                case 0x02:
                    polyline.setSplineType(SplineType.BSpline3);
                    break;
                case 0x03:
                    polyline.setSplineType(SplineType.Bezier);
                    break;
            }
        }
        // Only bit 0x01 of the second byte is used. When it is clear, closed is left at its
        // default and never explicitly set to false.
        if ((extraFlags & 0x01) != 0) polyline.setClosed(true);

        long handle = polyline.getHandle().getValue();

        // R2004+ stores a counted handle list; older files store exactly two handles.
        if (reader.isR2004Plus()) {
            ObjectReaders.readHandleList(handle, reader, reader.readInt());
        } else {
            ObjectReaders.readTwoHandles(handle, reader);
        }

        reader.findObject(handle, o -> {
            SeqEnd seqEnd = o.getObject(SeqEnd.class);
            if (seqEnd != null) {
                polyline.setSeqEnd(seqEnd);
            } else {
                Debug.debug("Not a SEQEND: %0", o.getOwner().getDxfName());
            }
        });
    }

    @Override
    public String getDxfName() {
        return "POLYLINE";
    }

    @Override
    public Integer getTypeCode() {
        return 16;
    }

    @Override
    public String getClassName() {
        return "AcDb3dPolyline";
    }
}
