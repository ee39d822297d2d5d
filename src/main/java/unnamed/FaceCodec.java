/*
 * Reads a 3D face's four corners and its invisible-edge value. Streams before R2000 use a fixed
 * layout; later streams use a bit-flagged layout in which corners may take default values.
 */
package unnamed;

import de.torrino.ac.database.Face3D;
import de.torrino.ac.io.dwg.DwgReader;

class FaceCodec extends EntityReaderBase<Face3D> {
    @Override
    public Face3D createObject(DwgReader r) {
        return new Face3D(r.getDatabase());
    }

    @Override
    public void readBody(DwgReader r, ReadContext contex, Face3D aFace) {
        if (r.isBeforeR2000()) {
            // four full points followed by the invisible edge flags
            readCompact(r, aFace);
        } else {
            readFlagged(r, aFace);
        }
    }

    private void readFlagged(DwgReader r, Face3D aFace) {
        // When isivf is set, no invisible-edge value follows. When nflag is set, the first corner
        // has no stored z, and z becomes 0.
        boolean isivf = r.readBit();
        boolean nflag = r.readBit();
        double ar1x = r.readRawDouble(), ar1y = r.readRawDouble();
        double ar1z = nflag ? 0 : r.readRawDouble();
        Point3Impl ar1 = new Point3Impl(ar1x, ar1y, ar1z);
        // the other corners default to their predecessor
        Point3 c2, c3, c4;
        c2 = r.readPointWithDefaults(ar1);
        c3 = r.readPointWithDefaults(c2);
        c4 = r.readPointWithDefaults(c3);
        aFace.setCorners(ar1, c2, c3, c4);
        // Without this value, setInvisibleEdges is not called, so the face keeps whatever its
        // constructor set.
        if (!isivf) {
            aFace.setInvisibleEdges(r.readBitShort());
        }
    }

    private void readCompact(DwgReader r, Face3D aFace) {
        // Java evaluates arguments left to right, so the four points are taken in stream order.
        aFace.setCorners(r.readPoint(), r.readPoint(), r.readPoint(), r.readPoint());
        aFace.setInvisibleEdges(r.readBitShort());
    }

    @Override
    public String getDxfName() {
        return "3DFACE";
    }

    @Override
    public Integer getTypeCode() {
        return 28;
    }

    @Override
    public String getClassName() {
        return "AcDbFace";
    }
}
