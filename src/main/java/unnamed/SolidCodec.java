package unnamed;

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
        if (r.hasAcisData()) {
            r.readAcisData(e.getAcisData().getVersion(), e::addAcisData);
        }
        if (e.hasReference()) {
            r.getDatabase().registerReference(e.getReference());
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
