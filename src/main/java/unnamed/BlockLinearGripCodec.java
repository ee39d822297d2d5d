/*
 * Public codec for linear grips. It reads the common grip fields and then one 3D vector stored as
 * the linear vector, builds the object on the reader's database, and names the class and DXF type.
 */
package unnamed;

import de.torrino.ac.database.BlockLinearGrip;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

public class BlockLinearGripCodec extends BaseBlockGripCodec<BlockLinearGrip>
{
    @Override
    protected void readFields(DwgReader reader, ReadContext context, BlockLinearGrip object) throws IOException
    {
        super.readFields(reader, context, object);

        object.setLinearVector(reader.readVector3D());
    }

    @Override
    protected BlockLinearGrip createObject(DwgReader reader)
    {
        return new BlockLinearGrip(reader.getDatabase());
    }

    @Override
    public String getClassName()
    {
        return "AcDbBlockLinearGrip";
    }

    @Override
    public String getDxfName()
    {
        return "BLOCKLINEARGRIP";
    }

    /**
     * Returns the inherited version unchanged.
     */
    @Override
    public Integer getVersion()
    {
        return super.getVersion();
    }
}
