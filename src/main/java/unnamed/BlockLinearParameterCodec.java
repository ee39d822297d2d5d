/*
 * Concrete codec for linear parameters. After the generic parameter fields, it reads a name, a
 * description and a bit-double distance, then one value through readParameter that is stored as
 * the distance state.
 */
package unnamed;

import de.torrino.ac.database.BlockLinearParameter;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

class BlockLinearParameterCodec extends AbstractBlockParameterCodec<BlockLinearParameter>
{
    @Override
    protected void readFields(DwgReader reader, ReadContext context, BlockLinearParameter object) throws IOException
    {
        super.readFields(reader, context, object);

        // Each read advances the stream, so the distance must follow both strings and come before
        // the distance state.
        object.setName(reader.readText());
        object.setDescription(reader.readText());
        object.setDistance(reader.readBitDouble());
        object.setDistanceState(readParameter(reader));
    }

    @Override
    protected BlockLinearParameter createObject(DwgReader reader)
    {
        return new BlockLinearParameter(reader.getDatabase());
    }

    @Override
    public String getClassName()
    {
        return "AcDbBlockLinearParameter";
    }

    @Override
    public String getDxfName()
    {
        return "BLOCKLINEARPARAMETER";
    }
}
