/*
 * Concrete codec for flip parameters. After the generic parameter fields, it reads four texts, a
 * 3D point stored as the flip type, and one node stored as the action.
 */
package unnamed;

import de.torrino.ac.database.BlockFlipParameter;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

class BlockFlipParameterCodec extends AbstractBlockParameterCodec<BlockFlipParameter>
{
    @Override
    protected void readFields(DwgReader reader, ReadContext context, BlockFlipParameter object) throws IOException
    {
        super.readFields(reader, context, object);

        // The four strings come in a fixed order (name, description, false label, true label);
        // swapping any two would mislabel the fields.
        object.setName(reader.readText());
        object.setDescription(reader.readText());
        object.setFalseLabel(reader.readText());
        object.setTrueLabel(reader.readText());

        object.setFlipType(reader.readPoint3D());
        object.setAction(readNode(reader));
    }

    @Override
    protected BlockFlipParameter createObject(DwgReader reader)
    {
        return new BlockFlipParameter(reader.getDatabase());
    }

    @Override
    public String getClassName()
    {
        return "AcDbBlockFlipParameter";
    }

    @Override
    public String getDxfName()
    {
        return "BLOCKFLIPPARAMETER";
    }
}
