/*
 * Reads the context data of an ordinate dimension: the inherited context fields first, then the
 * definition point and the leader point. getTypeCode returns null, so this reader carries no
 * numeric type code.
 */
package unnamed;

import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.OrdinateDimensionContextData;
import de.torrino.ac.db.context.OrdinateDimensionContext;
import de.torrino.ac.io.dwg.DwgReader;

class OrdinateDimObjectContextReader extends ObjectContextReader<OrdinateDimensionContextData, OrdinateDimensionContext> {
    @Override
    protected void readFields(DwgReader reader, ReadContext context, CopyTarget<?> parent, OrdinateDimensionContext contextData) {
        // The base fields come first in the stream, so this call must precede the two point reads
        // or every point would be read from the wrong bits.
        super.readFields(reader, context, parent, contextData);
        contextData.setDefinitionPoint(reader.readPoint());
        contextData.setLeaderPoint(reader.readPoint());
    }

    @Override
    public String getDxfName() {
        return "ACDB_ORDDIMOBJECTCONTEXTDATA_CLASS";
    }

    @Override
    public String getClassName() {
        return "AcDbOrdinateDimensionObjectContextData";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }

    @Override
    protected OrdinateDimensionContextData createObject(DwgReader reader) {
        return new OrdinateDimensionContextData(reader.getDrawing());
    }
}
