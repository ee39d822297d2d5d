/*
 * Concrete codec for grip expressions that extends the generic object codec directly rather than a
 * grip codec. After the base fields, it reads a single node as the action. Its DXF name is not
 * formed from the class name.
 */
package unnamed;

import de.torrino.ac.database.BlockGripExpr;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

class BlockGripExprCodec extends AbstractObjectCodec<BlockGripExpr>
{
    @Override
    protected void readFields(DwgReader reader, ReadContext context, BlockGripExpr object) throws IOException
    {
        super.readFields(reader, context, object);

        object.setAction(readNode(reader));
    }

    @Override
    protected BlockGripExpr createObject(DwgReader reader)
    {
        return new BlockGripExpr(reader.getDatabase());
    }

    @Override
    public String getClassName()
    {
        return "AcDbBlockGripExpr";
    }

    @Override
    public String getDxfName()
    {
        return "BLOCKGRIPLOCATIONCOMPONENT";
    }
}
