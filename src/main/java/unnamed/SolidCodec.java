/*
 * Reads a 3D solid. The inherited ACIS reading runs first, then a version-dependent step. The
 * class identifies itself by DXF name 3DSOLID, type code 38 and class AcDbModelerGeometry.
 */
package unnamed;

import de.torrino.ac.database.DxfObject;
import de.torrino.ac.database.Solid3D;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

class SolidCodec extends AbstractAcisReader<Solid3D> {

    @Override
    public Solid3D createObject(DwgReader r) {
        return new Solid3D(r.getDatabase());
    }

    @Override
    public void readBody(DwgReader r, ReadContext context, Solid3D e) throws IOException {
        super.readBody(r, context, e);
        // The ACIS data are read above; from R2007 the solid refers to its history object.
        if (r.isR2007Plus()) {
            // forHandle is keyed by the solid's own handle value. Its callback asks the handle for
            // a DxfObject and stores it with setHistory.
            r.forHandle(e.getHandle().getValue(), h -> e.setHistory(h.getObject(DxfObject.class)));
        }
    }

    @Override
    public String getDxfName() {
        return "3DSOLID";
    }

    @Override
    public Integer getTypeCode() {
        return 38;
    }

    @Override
    public String getClassName() {
        return "AcDbModelerGeometry";
    }
}
