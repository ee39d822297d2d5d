package unnamed;

import de.torrino.ac.database.AlignedDimensionContextData;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.db.context.AlignedDimensionContext;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Reads the scale dependent data of aligned and rotated dimensions: the shared dimension context
 * fields, then the dimension line point.
 */
class AlignedDimContextReader extends ObjectContextReader<AlignedDimensionContextData, AlignedDimensionContext> {
    @Override
    protected void readFields(DwgReader reader, ReadContext context, CopyTarget<?> owner, AlignedDimensionContext target) {
        // The shared dimension context fields come first in the stream, so the point must be read
        // after them.
        super.readFields(reader, context, owner, target);
        // The dimension line point is three doubles; reading it before super.readFields would
        // shift every field.
        target.setPoint(reader.readPoint3dDouble());
    }

    @Override
    public String getDxfName() {
        return "ACDB_ALDIMOBJECTCONTEXTDATA_CLASS";
    }

    @Override
    public String getClassName() {
        return "AcDbAlignedDimensionObjectContextData";
    }

    @Override
    public Integer getTypeCode() {
        // A class with a variable type number, found through the file's class definitions.
        return null;
    }

    @Override
    protected AlignedDimensionContextData createObject(DwgReader reader) {
        // The object belongs to the document being read.
        return new AlignedDimensionContextData(reader.getDocument());
    }
}
