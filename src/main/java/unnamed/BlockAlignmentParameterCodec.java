/*
 * Concrete codec for alignment parameters. It builds the object on the reader's database, reads
 * the generic block-parameter fields and then a single bit for the aligned state, and supplies the
 * class name and DXF name that identify this type.
 */
package unnamed;

import de.torrino.ac.database.BlockAlignmentParameter;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

class BlockAlignmentParameterCodec extends AbstractBlockParameterCodec<BlockAlignmentParameter>
{
    @Override
    protected void readFields(DwgReader reader, ReadContext context, BlockAlignmentParameter object) throws IOException
    {
        super.readFields(reader, context, object);

        object.setAligned(reader.readBit());
    }

    @Override
    protected BlockAlignmentParameter createObject(DwgReader reader)
    {
        return new BlockAlignmentParameter(reader.getDatabase());
    }

    @Override
    public String getClassName()
    {
        return "AcDbBlockAlignmentParameter";
    }

    @Override
    public String getDxfName()
    {
        return "BLOCKALIGNMENTPARAMETER";
    }
}
