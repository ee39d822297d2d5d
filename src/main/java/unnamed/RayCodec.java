/*
 * Names the Ray type by class name, DXF name and type code 0x28 and creates rays for the reader's
 * document. It defines no reading of its own.
 */
package unnamed;

import de.torrino.ac.database.Ray;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Codec class for Ray.
 */
class RayCodec extends AbstractRecordCodec<Ray> {
    @Override
    public Ray createObject(DwgReader reader) {
        return new Ray(reader.getDocument());
    }

    @Override
    public String getClassName() {
        return "AcDbRay";
    }

    @Override
    public Integer getTypeCode() {
        return 0x28;
    }

    @Override
    public String getDxfName() {
        return "RAY";
    }
}
