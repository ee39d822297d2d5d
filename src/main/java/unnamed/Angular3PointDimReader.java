package unnamed;

import de.torrino.ac.database.DimensionBase;
import de.torrino.ac.database.ThreePointAngularDimension;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Reads three-point angular dimensions (DWG type 23): after the common dimension data come the
 * definition point (10), both extension line points (13, 14) and the angle vertex (15).
 */
class Angular3PointDimReader extends DimensionReader<ThreePointAngularDimension> {

    @Override
    protected DimensionBase.DimensionType getStyleKind() {
        return DimensionBase.DimensionType.Angular3Point;
    }

    @Override
    public ThreePointAngularDimension createObject(DwgReader reader) {
        return new ThreePointAngularDimension(reader.getDocument());
    }

    @Override
    public void readBody(DwgReader reader, ReadContext context, ThreePointAngularDimension dim) {
        // The common dimension data precede these points in the stream and must be read first.
        super.readBody(reader, context, dim);
        // Fixed stream order: definition point 10, extension line points 13 and 14, then vertex
        // 15.
        dim.setDefinitionPoint(reader.readPoint3dDouble());
        dim.setFirstPoint(new Point3D(reader.readPoint3dDouble()));
        dim.setSecondPoint(new Point3D(reader.readPoint3dDouble()));
        // The vertex (15) is the last point of the record.
        dim.setThirdPoint(new Point3D(reader.readPoint3dDouble()));
    }

    @Override
    public Integer getTypeCode() {
        return 23;
    }
}
