/*
 * Concrete codec for flip grips. It reads the common grip fields, then a bit-long flip state and a
 * 3D vector stored as the flip point, and supplies the class and DXF names.
 */
package unnamed;

import de.torrino.ac.database.BlockFlipGrip;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

class BlockFlipGripCodec extends BaseBlockGripCodec<BlockFlipGrip>
{
    @Override
    protected void readFields(DwgReader reader, ReadContext context, BlockFlipGrip object) throws IOException
    {
        super.readFields(reader, context, object);

        object.setFlipState(reader.readBitLong());
        object.setFlipPoint(reader.readVector3D());
    }

    @Override
    protected BlockFlipGrip createObject(DwgReader reader)
    {
        return new BlockFlipGrip(reader.getDatabase());
    }

    @Override
    public String getClassName()
    {
        return "AcDbBlockFlipGrip";
    }

    @Override
    public String getDxfName()
    {
        return "BLOCKFLIPGRIP";
    }
}
