package unnamed;

import de.torrino.ac.database.AlignedDimension;
import de.torrino.ac.database.DimensionBase;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Reads aligned dimensions (DWG type 22): after the common dimension data come both extension
 * line points (13, 14), the definition point (10) and the oblique angle (52).
 */
class AlignedDimReader<T extends AlignedDimension<T>> extends DimensionReader<T> {
    @Override
    protected DimensionBase.DimensionType getStyleKind() {
        return DimensionBase.DimensionType.Aligned;
    }

    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public T createObject(DwgReader reader) {
        // The aligned dimension is its own final type, like its createEmpty.
        return (T) new AlignedDimension(reader.getDocument());
    }

    @Override
    public void readBody(DwgReader reader, ReadContext context, T dim) {
        // The common dimension data precede these fields in the stream and must be read first.
        super.readBody(reader, context, dim);
        // Fixed stream order: 13, 14, the definition point 10, then 52; swapping reads misassigns
        // the points.
        dim.setDefPoint1(reader.readPoint3dDouble());
        dim.setDefPoint2(reader.readPoint3dDouble());
        dim.setDefinitionPoint(reader.readPoint3dDouble());
        // The value is taken as radians by Angle.of; 0 gives the shared ZERO.
        dim.setObliqueAngle(Angle.of(reader.readDouble()));
    }

    @Override
    public Integer getTypeCode() {
        return 22;
    }
}
