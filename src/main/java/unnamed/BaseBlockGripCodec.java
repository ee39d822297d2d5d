/*
 * Abstract codec for grips that adds to the block-element layout, in this order: two node indexes,
 * a 3D position, a cycling bit and a cycling weight. The concrete grip codecs then append their
 * own fields after these.
 */
package unnamed;

import de.torrino.ac.database.BlockGrip;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

abstract class BaseBlockGripCodec<T extends BlockGrip<T>> extends BaseBlockElementCodec<T>
{
    @Override
    protected void readFields(DwgReader reader, ReadContext context, T object) throws IOException
    {
        super.readFields(reader, context, object);

        object.setNode1Index(reader.readBitLong());
        object.setNode2Index(reader.readBitLong());

        object.setPosition(reader.readPoint3D());

        object.setCycling(reader.readBit());

        object.setCyclingWeight(reader.readBitLong());
    }

    @Override
    public String getClassName()
    {
        return "AcDbBlockGrip";
    }
}
