/*
 * Reads a rotated dimension with type code 21 and the Standard style kind. The dimension base
 * reads the common body, and then two definition points, the main definition point, an oblique
 * angle and the rotation angle follow in that order.
 */
package unnamed;

import de.torrino.ac.database.DimensionBase;
import de.torrino.ac.database.RotatedDimension;
import de.torrino.ac.io.dwg.DwgReader;

@SuppressWarnings("WeakerAccess")
class RotatedDimensionReader extends DimensionReader<RotatedDimension> {
    @Override
    protected DimensionBase.DimensionType getStyleKind() {
        return DimensionBase.DimensionType.Standard;
    }

    @Override
    public RotatedDimension createObject(DwgReader reader) {
        return new RotatedDimension(reader.getDocument());
    }

    @Override
    public void readBody(DwgReader reader, ReadContext context, RotatedDimension obj) {
        // The base fields come first, and the five reads below start where they end in the stream.
        super.readBody(reader, context, obj);
        obj.setDefPoint1(reader.readPoint3dDouble());
        obj.setDefPoint2(reader.readPoint3dDouble());
        obj.setDefinitionPoint(reader.readPoint3dDouble());
        obj.setObliqueAngle(Angle.of(reader.readDouble()));
        obj.setDimensionRotation(Angle.of(reader.readDouble()));
    }

    @Override
    public Integer getTypeCode() {
        return 21;
    }
}
