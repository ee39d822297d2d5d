/*
 * Concrete codec for basepoint parameters, built on the abstract basepoint parameter codec. After
 * the inherited fields, it reads two 3D points, stored through setBasePointX and then
 * setBasePointY, and names the class and DXF type.
 */
package unnamed;

import de.torrino.ac.database.BlockBasepointParameter;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

class BlockBasepointParameterCodec extends AbstractBasepointParameterCodec<BlockBasepointParameter>
{
    @Override
    protected void readFields(DwgReader reader, ReadContext context, BlockBasepointParameter object) throws IOException
    {
        super.readFields(reader, context, object);

        object.setBasePointX(reader.readPoint3D());
        object.setBasePointY(reader.readPoint3D());
    }

    @Override
    protected BlockBasepointParameter createObject(DwgReader reader)
    {
        return new BlockBasepointParameter(reader.getDatabase());
    }

    @Override
    public String getClassName()
    {
        return "AcDbBlockBasepointParameter";
    }

    @Override
    public String getDxfName()
    {
        return "BLOCKBASEPOINTPARAMETER";
    }
}
