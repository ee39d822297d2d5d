/*
 * Reads multileader context data by handing a cursor on the target object's stream to the context
 * object, which parses its own fields.
 */
package unnamed;

import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.MLeaderObjectContext;
import de.torrino.ac.db.context.MLeaderContext;
import de.torrino.ac.io.dwg.DwgReader;

class MLeaderContextReader extends ContextDataReader<MLeaderObjectContext, MLeaderContext> {

    @Override
    protected void readFields(DwgReader reader, ReadContext context, CopyTarget<?> target, MLeaderContext contextData) {
        // The copy target's handle value picks the object whose stream the cursor reads.
        readContext(reader, contextData, target.getObject().getValue());
    }

    /**
     * Static so that callers with only a handle, and no reader instance, can load an
     * MLeaderContext the same way.
     */
    static void readContext(DwgReader reader, MLeaderContext contextData, long lMLeaderHandle) {
        contextData.load(reader.createObjectCursor(lMLeaderHandle));
    }

    @Override
    public String getDxfName() {
        return "ACDB_MLEADEROBJECTCONTEXTDATA_CLASS";
    }

    @Override
    public String getClassName() {
        return "AcDbMLeaderObjectContextData";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }

    @Override
    protected MLeaderObjectContext createObject(DwgReader reader) {
        return new MLeaderObjectContext(reader.getDocument());
    }
}
