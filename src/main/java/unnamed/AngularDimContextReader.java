package unnamed;

import de.torrino.ac.database.ContextKey;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.db.context.ContextBinding;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Reads the scale dependent data of angular dimensions: the shared dimension context fields, then
 * the arc point.
 */
class AngularDimContextReader extends ObjectContextReader<ContextKey, ContextBinding> {
    @Override
    protected void readFields(DwgReader reader, ReadContext context, CopyTarget<?> owner, ContextBinding target) {
        // The shared dimension context fields come first; the arc point follows them in the
        // stream.
        super.readFields(reader, context, owner, target);
        // The arc point is three doubles and must be read after the shared fields.
        target.setPoint(reader.readPoint3dDouble());
    }

    @Override
    public String getDxfName() {
        return "ACDB_ANGDIMOBJECTCONTEXTDATA_CLASS";
    }

    @Override
    public String getClassName() {
        return "AcDbAngularDimensionObjectContextData";
    }

    @Override
    public Integer getTypeCode() {
        // A class with a variable type number, found through the file's class definitions.
        return null;
    }

    @Override
    protected ContextKey createObject(DwgReader reader) {
        // The object belongs to the document being read.
        return new ContextKey(reader.getDocument());
    }
}
