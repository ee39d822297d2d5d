/*
 * Reads a scale action. After the inherited action and base-point fields, it fills the entries
 * list already held by the new object, replacing each existing element in place with a value read
 * from the stream.
 */
package unnamed;

import de.torrino.ac.database.BlockScaleAction;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;
import java.util.ListIterator;

@SuppressWarnings("WeakerAccess")
class BlockScaleActionReader extends BaseBlockActionWithBasePtCodec<BlockScaleAction> {
    @Override
    protected void readFields(DwgReader reader, ReadContext context, BlockScaleAction obj) throws IOException {
        super.readFields(reader, context, obj);

        // The number of values read is the list's current size, not a count from the stream, so it
        // is fixed by how BlockScaleAction is constructed. An empty list reads nothing.
        ListIterator it = obj.getEntries().listIterator();
        while (it.hasNext()) {
            it.next();
            it.set(readValue(reader));
        }
    }

    @Override
    protected BlockScaleAction createObject(DwgReader reader) {
        return new BlockScaleAction(reader.getDocument());
    }

    @Override
    public String getClassName() {
        return "AcDbBlockScaleAction";
    }

    @Override
    public String getDxfName() {
        return "BLOCKSCALEACTION";
    }
}
