/*
 * Reads a 2D polyline header: type flags, spline type, start and end widths, thickness, elevation
 * and normal, then the version-dependent handle data. It ends by looking up the object at the
 * polyline's handle. When that object yields a SeqEnd, it is stored as the polyline's sequence
 * end.
 */
package unnamed;

import de.torrino.ac.database.Polyline;
import de.torrino.ac.database.Polyline2d;
import de.torrino.ac.database.SeqEnd;
import de.torrino.ac.database.SplineType;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.debug.Debug;

/**
 * Object reader for 2d polyline.
 */
class Polyline2dReader extends EntityReaderBase<Polyline2d> {
    @Override
    public Polyline2d createObject(DwgReader reader) {
        return new Polyline2d(reader.getDrawing());
    }

    @Override
    public void readBody(DwgReader reader, ReadContext context, Polyline2d polyline) {
        // The flags are decoded from the short and handed to the reader, which applies them to the
        // polyline.
        de.torrino.util.Iterables<Polyline.TypeFlags> typeFlags = Polyline.TypeFlags.fromBits(reader.readShort());
        reader.applyFlags(polyline, typeFlags);
        polyline.setSplineType(SplineType.fromCode(reader.readShort()));
        // Widths go through apply methods rather than plain setters. Both are read in stream
        // order, start before end.
        polyline.applyStartWidth(reader.readDouble());
        polyline.applyEndWidth(reader.readDouble());
        polyline.setThickness(reader.readThickness());
        polyline.setElevation(reader.readDouble());
        polyline.setUpwardDir(reader.readNormal());

        long handle = polyline.getHandle().getValue();

        // R2004+ stores a counted handle list; older files store exactly two handles.
        if (reader.isR2004Plus()) {
            ObjectReaders.readHandleList(handle, reader, reader.readInt());
        } else {
            ObjectReaders.readTwoHandles(handle, reader);
        }

        reader.findObject(polyline.getHandle().getValue(), o -> {
            SeqEnd seqEnd = o.getObject(SeqEnd.class);
            if (seqEnd != null) {
                polyline.setSeqEnd(seqEnd);
            } else {
                // A result that is not a SEQEND is only logged with its owner's DXF name, and the
                // polyline is given no sequence end here.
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
        return 15;
    }

    @Override
    public String getClassName() {
        return "AcDb2dPolyline";
    }
}
