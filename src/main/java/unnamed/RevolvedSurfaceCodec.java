/*
 * Reads a revolved surface after the common surface fields: the sweep control point, closed and
 * solid bits, axis start and end, start and end angles, a 4×4 transform, and last the revolution's
 * ACIS data. The fields follow the stream order, so moving one shifts every later read. It has no
 * fixed type code.
 */
package unnamed;

import de.torrino.ac.database.RevolvedSurface;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

public class RevolvedSurfaceCodec extends SurfaceReaderBase<RevolvedSurface> {
    @Override
    public void readBody(DwgReader reader, ReadContext context, RevolvedSurface surface) throws IOException {
        // The base surface fields come first in the stream, so super must run before the
        // revolved-specific reads.
        super.readBody(reader, context, surface);
        this.readControlPoint(reader, surface.getSweep());
        surface.setClosed(reader.readBit());
        surface.setSolid(reader.readBit());
        surface.setAxisStart(reader.readPoint3dDouble());
        surface.setAxisEnd(reader.readPoint3dRaw());
        surface.setStartAngle(Angle.of(reader.readDouble()));
        surface.setEndAngle(Angle.of(reader.readDouble()));

        surface.setTransform(readMatrix4(reader));

        this.readAcisData(reader, surface.getRevolutionData(), context);
    }

    @Override
    public RevolvedSurface createObject(DwgReader reader) {
        return new RevolvedSurface(reader.getDocument());
    }

    @Override
    public String getClassName() {
        return "AcDbRevolvedSurface";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }

    @Override
    public String getDxfName() {
        return "REVOLVEDSURFACE";
    }
}
