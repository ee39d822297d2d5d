/*
 * Reads a block lookup parameter: after the base-point parameter fields come an int index and then
 * the table name and description strings.
 */
package unnamed;

import de.torrino.ac.database.BlockLookupParameter;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

/**
 * Reads the body of block lookup parameter
 */
class BlockLookupParameterCodec extends AbstractBasepointParameterCodec<BlockLookupParameter> {
    @Override
    protected void readFields(DwgReader reader, ReadContext dd, BlockLookupParameter t) throws IOException {
        // The base fields come first in the stream, so super must run before these three reads.
        super.readFields(reader, dd, t);
        t.setIndex(reader.readInt());
        t.setTableName(reader.readStringB());
        t.setDescription(reader.readStringB());
    }

    @Override
    protected BlockLookupParameter createObject(DwgReader reader) {
        return new BlockLookupParameter(reader.getDocument());
    }

    @Override
    public String getClassName() {
        return "AcDbBlockLookupParameter";
    }

    @Override
    public String getDxfName() {
        return "BLOCKLOOKUPPARAMETER";
    }
}
