/*
 * Concrete codec for alignment grips. It creates the object on the reader's database, reads the
 * common grip fields plus one extra 3D point stored as the grip, and reports the class and DXF
 * names.
 */
package unnamed;

import de.torrino.ac.database.BlockAlignmentGrip;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

class BlockAlignmentGripCodec extends BaseBlockGripCodec<BlockAlignmentGrip>
{
    @Override
    protected void readFields(DwgReader reader, ReadContext context, BlockAlignmentGrip object) throws IOException
    {
        super.readFields(reader, context, object);

        object.setGrip(reader.readPoint3D());
    }

    @Override
    protected BlockAlignmentGrip createObject(DwgReader reader)
    {
        return new BlockAlignmentGrip(reader.getDatabase());
    }

    @Override
    public String getClassName()
    {
        return "AcDbBlockAlignmentGrip";
    }

    @Override
    public String getDxfName()
    {
        return "BLOCKALIGNMENTGRIP";
    }
}
