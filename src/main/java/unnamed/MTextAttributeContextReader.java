/*
 * Reads MText attribute context data: the shared text context fields come first, then, if a bit is
 * set, an embedded MText context whose columns are stored on the result.
 */
package unnamed;

import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.MTextAttributeObjectContextDataClass;
import de.torrino.ac.database.MTextObjectContextDataClass;
import de.torrino.ac.db.context.ColumnContextData;
import de.torrino.ac.db.context.ContextHolder;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.ac.io.dwg.HandleReference;

import java.io.IOException;

class MTextAttributeContextReader extends ContextDataReader<MTextAttributeObjectContextDataClass, ColumnContextData> {

    @Override
    protected void readFields(DwgReader reader, ReadContext context, CopyTarget<?> target, ColumnContextData contextData) throws IOException {
        TextObjectContextReader.readContextData(reader, contextData);
        if (reader.readBit()) {
            // A fresh MText context object receives the embedded data so that the MText context
            // reader can fill it.
            MTextObjectContextDataClass value = new MTextObjectContextDataClass(reader.getDocument());

            HandleReference handleEntry = reader.getHandleEntry(target.getObject().getValue());
            // The assert runs only when assertions are enabled.
            assert handleEntry.getHandle() == 0;
            // Reactors and dictionary come before the MText fields and are read through an adapter
            // over the temporary object.
            ObjectReaders.readReactorsAndDictionary(reader, new StreamWriterAdapter(reader, value));
            MTextContextReader.INSTANCE.readFields(reader, context, value);
            // The MText context is cast to ContextHolder to serve as this context's columns.
            contextData.setColumns((ContextHolder) value.getContext());
        }
    }

    @Override
    public String getDxfName() {
        return "ACDB_MTEXTATTRIBUTEOBJECTCONTEXTDATA_CLASS";
    }

    @Override
    public String getClassName() {
        return "AcDbMTextAttributeObjectContextData";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }

    @Override
    protected MTextAttributeObjectContextDataClass createObject(DwgReader reader) {
        return new MTextAttributeObjectContextDataClass(reader.getDocument());
    }
}
