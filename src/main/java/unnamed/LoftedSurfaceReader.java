/*
 * Reads a lofted surface. The surface base reads the shared body, and then sixteen doubles follow
 * and become a 4×4 transform matrix. There is no fixed type code.
 */
package unnamed;

import de.torrino.ac.database.LoftedSurface;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

class LoftedSurfaceReader extends SurfaceReaderBase<LoftedSurface> {
    @Override
    public void readBody(DwgReader reader, ReadContext context, LoftedSurface obj) throws IOException {
        super.readBody(reader, context, obj);
        // Java evaluates constructor arguments left to right, so the sixteen reads fill the
        // Matrix4 arguments in stream order.
        obj.setTransform(new Matrix4(
                reader.readDouble(), reader.readDouble(), reader.readDouble(), reader.readDouble(),
                reader.readDouble(), reader.readDouble(), reader.readDouble(), reader.readDouble(),
                reader.readDouble(), reader.readDouble(), reader.readDouble(), reader.readDouble(),
                reader.readDouble(), reader.readDouble(), reader.readDouble(), reader.readDouble()));
    }

    @Override
    public LoftedSurface createObject(DwgReader reader) {
        return new LoftedSurface(reader.getDocument());
    }

    @Override
    public String getDxfName() {
        return "LOFTEDSURFACE";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }

    @Override
    public String getClassName() {
        return "AcDbLoftedSurface";
    }
}
