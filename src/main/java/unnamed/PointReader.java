/*
 * Reads a POINT entity body: position, thickness, normal and the angle stored as its flat
 * direction, in that stream order. Each value goes straight to the matching setter without checks.
 */
package unnamed;

import de.torrino.ac.database.PointEntity;
import de.torrino.ac.io.dwg.DwgReader;

class PointReader extends EntityReaderBase<PointEntity> {
    @Override
    public PointEntity createObject(DwgReader reader) {
        return new PointEntity(reader.getDrawing());
    }

    @Override
    public void readBody(DwgReader reader, ReadContext context, PointEntity point) {
        point.setPosition(reader.readPoint());
        point.setThickness(reader.readThickness());
        point.setUpwardDir(reader.readNormal());
        point.setFlatDir(Angle.of(reader.readDouble()));
    }

    @Override
    public String getDxfName() {
        return "POINT";
    }

    @Override
    public Integer getTypeCode() {
        return 27;
    }

    @Override
    public String getClassName() {
        return "AcDbPoint";
    }
}
