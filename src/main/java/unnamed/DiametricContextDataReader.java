/*
 * Reads object context data for a diametric dimension. ObjectContextReader reads the fields shared
 * by dimension contexts, and this reader then reads two chord points into the
 * DiametricDimensionContext.
 */
package unnamed;

import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.DiametricDimensionContextData;
import de.torrino.ac.db.context.DiametricDimensionContext;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * {@link DiametricDimensionContextData}  reader for DWG.
 */
class DiametricContextDataReader extends ObjectContextReader<DiametricDimensionContextData, DiametricDimensionContext> {

    /**
     * The shared context fields come first in the stream. After them come the first and the second
     * chord point, each read as a 3D double.
     */
    @Override
    protected void readFields(DwgReader reader, ReadContext context, CopyTarget<?> container, DiametricDimensionContext ctx) {
        super.readFields(reader, context, container, ctx);
        ctx.setFirstChordPoint(reader.readPoint3dDouble());
        ctx.setSecondChordPoint(reader.readPoint3dDouble());
    }

    /** {@inheritDoc} */
    @Override
    public String getDxfName() {
        return "ACDB_DMDIMOBJECTCONTEXTDATA_CLASS";
    }

    /** {@inheritDoc} */
    @Override
    public String getClassName() {
        return "AcDbDiametricDimensionObjectContextData";
    }

    /** {@inheritDoc} */
    @Override
    public Integer getTypeCode() {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    protected DiametricDimensionContextData createObject(DwgReader reader) {
        // The data object is created for the reader's document and is returned with no fields set.
        return new DiametricDimensionContextData(reader.getDocument());
    }
}
