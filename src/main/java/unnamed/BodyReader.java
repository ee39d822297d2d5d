package unnamed;

import de.torrino.ac.database.Body;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Reads BODY entities (DWG type 39), which carry their shape as ACIS data like regions do.
 */
class BodyReader extends AbstractAcisReader<Body> {
    @Override
    public Body createObject(DwgReader reader) {
        return new Body(reader.getDocument());
    }

    @Override
    public String getClassName() {
        // Shared ACIS class name; the type code and DXF name below identify BODY.
        return "AcDbModelerGeometry";
    }

    @Override
    public Integer getTypeCode() {
        return 39;
    }

    @Override
    public String getDxfName() {
        return "BODY";
    }
}
