/*
 * Reads an ordinate dimension. The common dimension body comes from the base reader, followed by
 * the definition, feature and leader points and a flag byte.
 */
package unnamed;

import de.torrino.ac.database.DimensionBase;
import de.torrino.ac.database.OrdinateDimension;
import de.torrino.ac.io.dwg.DwgReader;

class OrdinateDimensionReader extends DimensionReader<OrdinateDimension> {
    @Override
    public OrdinateDimension createObject(DwgReader reader) {
        return new OrdinateDimension(reader.getDrawing());
    }

    @Override
    protected DimensionBase.DimensionType getStyleKind() {
        return DimensionBase.DimensionType.Ordinate;
    }

    @Override
    public void readBody(DwgReader reader, ReadContext context, OrdinateDimension dim) {
        super.readBody(reader, context, dim);
        dim.setDefinitionPoint(reader.readPoint());
        dim.setFeaturePoint(reader.readPoint());
        dim.setLeaderPoint(reader.readPoint());

        // Only bit 0x01 is looked at. When it is set, OrdinateX is added to the existing reference
        // flags; flags 0x02, for example, change nothing and leave the earlier flags as they were.
        char flags = reader.readFlags();
        if ((flags & 0x01) != 0) {
            dim.setReferenceFlags(dim.getReferenceFlags().with(DimensionBase.DimensionReferenceFlag.OrdinateX));
        }
    }

    @Override
    public Integer getTypeCode() {
        return 20;
    }
}
