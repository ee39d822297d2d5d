/*
 * Reads a polyface mesh header. Elevation and thickness are decoded from short codes, then the
 * version-dependent handle data is read against the mesh's own handle. Finally, findObject is
 * called with that handle; its callback sets the sequence end when the found object yields a
 * SeqEnd and otherwise logs the owner's DXF name.
 */
package unnamed;

import de.torrino.ac.database.PolyFaceMesh;
import de.torrino.ac.database.SeqEnd;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.debug.Debug;

/**
 * Object reader for polyface mesh.
 */
class PolyFaceMeshReader extends EntityReaderBase<PolyFaceMesh> {
    @Override
    public PolyFaceMesh createObject(DwgReader reader) {
        return new PolyFaceMesh(reader.getDrawing());
    }

    @Override
    public void readBody(DwgReader reader, ReadContext context, PolyFaceMesh mesh) {
        // Elevation and thickness are stored here as short codes rather than doubles, and
        // DoubleUtil.fromCode turns each one into its value.
        mesh.setElevation(DoubleUtil.fromCode(reader.readShort()));
        mesh.setThickness(DoubleUtil.fromCode(reader.readShort()));

        long handle = mesh.getHandle().getValue();

        // R2004+ stores a counted handle list; older files store exactly two handles.
        if (reader.isR2004Plus()) {
            // The count is read first and handed to readHandleList together with the mesh handle.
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
        return 29;
    }

    @Override
    public String getClassName() {
        return "AcDbPolyFace";
    }
}
