/*
 * Reads the surface fields that follow the base surface reader's fields: control point data into
 * the extension data, then scalars, flags, a reference point and two 4x4 matrices, all in fixed
 * stream order.
 */
package unnamed;

import de.torrino.ac.database.AcSurface;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

abstract class ParamBaseCodec<T extends AcSurface<T>> extends SurfaceReaderBase<T> {
    @Override
    public void readBody(DwgReader reader, ReadContext context, T surface) throws IOException {
        super.readBody(reader, context, surface);
        readControlPoint(reader, surface.getExtensionData());
        surface.setLinetypeScale(reader.readDouble());
        surface.setDashLength(Angle.of(reader.readDouble()));
        surface.setPlanar(reader.readBit());
        // The surface's current alignment is passed as the fallback value.
        surface.setAlignment(AcSurface.SweepAlignment.fromCode(reader.readRawShort(), surface.getAlignment()));
        surface.setUCount(reader.readRawShort());
        surface.setTrimmed(reader.readBit());
        surface.setClosedU(reader.readBit());
        surface.setClosedV(reader.readBit());
        surface.setReferencePoint(reader.readPoint3dRaw());
        surface.setPeriodicU(reader.readBit());
        surface.setPeriodicV(reader.readBit());
        // The sweep entity matrix comes before the path entity matrix; swapping the calls would
        // swap the two matrices.
        surface.setSweepEntityTransform(this.readMatrix4(reader));
        surface.setPathEntityTransform(this.readMatrix4(reader));
    }
}
