/*
 * Concrete codec for flip actions. After the inherited action fields, it replaces every slot of
 * the flip-action list with a node read from the stream; the object itself is created on the
 * reader's database.
 */
package unnamed;

import de.torrino.ac.database.BlockFlipAction;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;
import java.util.ListIterator;

/**
 * Codec for the {@link BlockFlipAction} entity.
 */
class BlockFlipActionCodec extends AbstractBlockActionCodec<BlockFlipAction>
{
    @Override
    protected void readFields(DwgReader reader, ReadContext context, BlockFlipAction object) throws IOException
    {
        super.readFields(reader, context, object);

        // The loop reads as many nodes as the list already holds, so the list size decides how
        // much of the stream is consumed here.
        for (ListIterator it = object.getFlipActions().listIterator(); it.hasNext(); )
        {
            it.next();
            it.set(readNode(reader));
        }
    }

    @Override
    protected BlockFlipAction createObject(DwgReader reader)
    {
        return new BlockFlipAction(reader.getDatabase());
    }

    @Override
    public String getClassName()
    {
        return "AcDbBlockFlipAction";
    }

    @Override
    public String getDxfName()
    {
        return "BLOCKFLIPACTION";
    }
}
