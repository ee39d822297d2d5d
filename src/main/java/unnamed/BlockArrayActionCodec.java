/*
 * Concrete codec for array actions. After the inherited action fields, it overwrites each existing
 * item slot with a node read from the stream, then reads the row spacing and the column spacing.
 */
package unnamed;

import de.torrino.ac.database.BlockArrayAction;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;
import java.util.ListIterator;

class BlockArrayActionCodec extends AbstractBlockActionCodec<BlockArrayAction>
{
    @Override
    protected void readFields(DwgReader reader, ReadContext context, BlockArrayAction object) throws IOException
    {
        super.readFields(reader, context, object);

        // The number of nodes read equals the current size of getItems(), and the list is replaced
        // in place. An empty list therefore reads no nodes and goes straight to the spacings.
        for (ListIterator it = object.getItems().listIterator(); it.hasNext(); )
        {
            it.next();
            it.set(readNode(reader));
        }

        object.setRowSpacing(reader.readBitDouble());
        object.setColumnSpacing(reader.readBitDouble());
    }

    @Override
    protected BlockArrayAction createObject(DwgReader reader)
    {
        return new BlockArrayAction(reader.getDatabase());
    }

    @Override
    public String getClassName()
    {
        return "AcDbBlockArrayAction";
    }

    @Override
    public String getDxfName()
    {
        return "BLOCKARRAYACTION";
    }
}
