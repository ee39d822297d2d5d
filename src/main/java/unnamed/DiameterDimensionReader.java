/*
 * Reads a diameter dimension entity. DimensionReader reads the shared dimension body, and then the
 * center point, the definition point and the radius follow.
 */
package unnamed;

import de.torrino.ac.database.DimensionBase;
import de.torrino.ac.database.DiametricDimension;
import de.torrino.ac.database.RadialDimensionBase;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * {@link DiametricDimension}  reader for DWG.
 */
class DiameterDimensionReader extends DimensionReader<DiametricDimension> {

    /** {@inheritDoc} */
    @Override
    protected DimensionBase.DimensionType getStyleKind() {
        return DimensionBase.DimensionType.Diameter;
    }

    /** {@inheritDoc} */
    @Override
    public DiametricDimension createObject(DwgReader reader) {
        return new DiametricDimension(reader.getDocument());
    }

    /** {@inheritDoc} */
    @Override
    public void readBody(DwgReader reader, ReadContext context, DiametricDimension object) {
        // The common dimension data comes first in the stream, so the base body must be read
        // before the points.
        super.readBody(reader, context, object);

        // Both points are read as 3D doubles, center first, then definition point; the radius
        // follows them.
        object.setCenterPoint(reader.readPoint3dDouble());
        object.setDefinitionPoint(reader.readPoint3dDouble());
        ((RadialDimensionBase) object).setRadius(reader.readDouble());
    }

    /** {@inheritDoc} */
    @Override
    public Integer getTypeCode() {
        // Unlike most readers here, this one reports a fixed type code instead of null.
        return 26;
    }
}
