/*
 * Abstract codec layer for block actions that carry a base point. After the parent action fields,
 * it reads a base point, two node indexes, an enabled flag and an offset vector.
 */
package unnamed;

import de.torrino.ac.database.BlockActionWithBasePt;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

abstract class BaseBlockActionWithBasePtCodec<T extends BlockActionWithBasePt<T>> extends AbstractBlockActionCodec<T>
{
    @Override
    protected void readFields(DwgReader reader, ReadContext context, T object) throws IOException
    {
        super.readFields(reader, context, object);

        // These reads must stay in this order, because each one consumes the next value of the
        // stream.
        object.setBasePoint(reader.readPoint3D());
        object.setFirstIndex(readNode(reader));
        object.setSecondIndex(readNode(reader));
        //  The stored bit is the inverse of the enabled state.
        object.setEnabled(!reader.readBit());
        object.setOffset(reader.readVector3D());
    }

    @Override
    public String getClassName()
    {
        return "AcDbBlockActionWithBasePt";
    }
}
