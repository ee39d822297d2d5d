/*
 * Reads a block point parameter: after the base-point parameter fields come the table name and
 * description strings, then a 3D position of doubles.
 */
package unnamed;

import de.torrino.ac.database.BlockPointParameter;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

/**
 * Reads the body of block point parameter
 */
class BlockPointParameterCodec extends AbstractBasepointParameterCodec<BlockPointParameter> {
    @Override
    protected void readFields(DwgReader reader, ReadContext dd, BlockPointParameter t) throws IOException {
        // The base fields precede these in the stream, so the super call has to run first.
        super.readFields(reader, dd, t);
        t.setTableName(reader.readStringB());
        t.setDescription(reader.readStringB());
        t.setPosition(reader.readPoint3dDouble());
    }

    @Override
    protected BlockPointParameter createObject(DwgReader reader) {
        return new BlockPointParameter(reader.getDocument());
    }

    @Override
    public String getClassName() {
        return "AcDbBlockPointParameter";
    }

    @Override
    public String getDxfName() {
        return "BLOCKPOINTPARAMETER";
    }
}
