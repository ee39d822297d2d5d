/*
 * Reads an id buffer object: one skipped byte, a count from readRawShort, then that many
 * references, each handed to IdBuffer.addSorted.
 */
package unnamed;

import de.torrino.ac.database.Handle;
import de.torrino.ac.database.IdBuffer;
import de.torrino.ac.io.dwg.DwgReader;

import java.util.function.Consumer;

class IdBufferCodec extends DxfObjectReaderBase<IdBuffer> {

    @Override
    protected IdBuffer createObject(DwgReader reader) {
        return new IdBuffer(reader.getDocument());
    }

    @Override
    protected void readFields(DwgReader reader, ReadContext readContext, IdBuffer object) {
        long objHandle = object.getObject().getValue();
        reader.readRawChar();   // unknown
        // A count of zero or below leaves the loop unrun, so the buffer stays empty.
        final int numIds = reader.readRawShort();
        final Consumer<Handle> idHandler = object::addSorted;
        for (int i = 0 ; i < numIds ; i++) {
            reader.resolveReference(objHandle, idHandler);
        }
    }

    @Override
    public String getDxfName() {
        return "IDBUFFER";
    }
    @Override
    public String getClassName() {
        return "AcDbIdBuffer";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }
}
