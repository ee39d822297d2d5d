/*
 * Reads a dynamic block rotate action. The base class reads the shared action and base-point
 * fields, and then one node value follows and is stored as the rotation.
 */
package unnamed;

import de.torrino.ac.db.BlockRotateAction;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

public class BlockRotateActionReader extends BaseBlockActionWithBasePtCodec<BlockRotateAction> {

    @Override
    protected void readFields(DwgReader reader, ReadContext context, BlockRotateAction obj) throws IOException {
        // The base fields must be read first, because the rotation node starts where they end in
        // the stream.
        super.readFields(reader, context, obj);
        obj.setRotation(readNode(reader));
    }

    @Override
    protected BlockRotateAction createObject(DwgReader reader) {
        return new BlockRotateAction(reader.getDocument());
    }

    @Override
    public String getClassName() {
        return "AcDbBlockRotateAction";
    }

    @Override
    public String getDxfName() {
        return "BLOCKROTATEACTION";
    }
}
