/*
 * Reads a polygon mesh header: the type flags, the spline type, the M and N sizes and their
 * approximation sizes, each from a short, then the handle data whose layout depends on the
 * version. It ends by looking up the object for the mesh's own handle. When that object yields a
 * SeqEnd, it becomes the mesh's sequence end; otherwise the owner's DXF name is logged.
 */
package unnamed;

import de.torrino.ac.database.Polyline;
import de.torrino.ac.database.PolygonMesh;
import de.torrino.ac.database.SeqEnd;
import de.torrino.ac.database.SplineType;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.debug.Debug;

class PolygonMeshReader extends EntityReaderBase<PolygonMesh> {
    @Override
    public PolygonMesh createObject(DwgReader reader) {
        return new PolygonMesh(reader.getDrawing());
    }

    @Override
    public void readBody(DwgReader reader, ReadContext context, PolygonMesh mesh) {
        // The type flags are read first and applied through the reader rather than set on the mesh
        // directly.
        reader.applyFlags(mesh, Polyline.TypeFlags.fromBits(reader.readShort()));
        mesh.setSplineType(SplineType.fromCode(reader.readShort()));
        // All four sizes come from shorts but pass through DoubleUtil.fromCode before being
        // stored.
        mesh.setMSize(DoubleUtil.fromCode(reader.readShort()));
        mesh.setNSize(DoubleUtil.fromCode(reader.readShort()));
        mesh.setApproxMSize(DoubleUtil.fromCode(reader.readShort()));
        mesh.setApproxNSize(DoubleUtil.fromCode(reader.readShort()));

        long handle = mesh.getHandle().getValue();

        // R2004+ stores a counted handle list; older files store exactly two handles.
        if (reader.isR2004Plus()) {
            ObjectReaders.readHandleList(handle, reader, reader.readInt());
        } else {
            ObjectReaders.readTwoHandles(handle, reader);
        }

        reader.findObject(handle, o -> {
            SeqEnd seqEnd = o.getObject(SeqEnd.class);
            if (seqEnd != null) {
                mesh.setSeqEnd(seqEnd);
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
        return 30;
    }

    @Override
    public String getClassName() {
        return "AcDbPolygonMesh";
    }
}
