package unnamed;

import de.torrino.ac.database.Solid3d;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

class SolidCodec extends AbstractAcisReader<Solid3d> {

    @Override
    public Solid3d read(DwgReader r) {
        return new Solid3d(r.getDatabase());
    }

    @Override
    public void readData(DwgReader r, ReadContext context, Solid3d e) throws IOException {
        super.readData(r, context, e);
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
    public Integer getClassCode() {
        return 38;
    }

    @Override
    public String getSubclassMarker() {
        return "AcDbModelerGeometry";
    }
}
