package unnamed;

import de.torrino.ac.database.DimensionBase;
import de.torrino.ac.database.RadialDimension;
import de.torrino.ac.database.RadialDimensionBase;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Codec class for radial dimensions.
 */
class RadialDimensionCodec extends DimensionReader<RadialDimension> {
    @Override
    protected DimensionBase.DimensionType getStyleKind() {
        return DimensionBase.DimensionType.Radius;
    }

    @Override
    public RadialDimension createObject(DwgReader reader) {
        return new RadialDimension(reader.getDocument());
    }

    /**
     * Order: common dimension fields, then definition point, center and radius. The radius setter
     * is reached through RadialDimensionBase, so the object must be of that type or a
     * ClassCastException follows.
     */
    @Override
    public void readBody(DwgReader reader, ReadContext context, RadialDimension dim) {
        super.readBody(reader, context, dim);
        dim.setDefinitionPoint(reader.readPoint3dDouble());
        dim.setCenterPoint(reader.readPoint3dDouble());
        ((RadialDimensionBase)dim).setRadius(reader.readDouble());
    }


    @Override
    public Integer getTypeCode() {
        return 0x19;
    }

}
