/*
 * Abstract base codec for block elements. After the generic object fields, it reads the element
 * name and then three bit-longs, stored through setGroup1071, setElementMajorVersion and
 * setElementMinorVersion in that order.
 */
package unnamed;

import de.torrino.ac.database.ActionEntity;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

abstract class BaseBlockElementCodec<T extends ActionEntity<T>> extends AbstractObjectCodec<T>
{
    @Override
    protected void readFields(DwgReader reader, ReadContext context, T object) throws IOException
    {
        super.readFields(reader, context, object);

        // The grip codecs read their own fields after these four, so the order here fixes their
        // starting point.
        object.setElementName(reader.readText());
        object.setGroup1071(reader.readBitLong());
        object.setElementMajorVersion(reader.readBitLong());
        object.setElementMinorVersion(reader.readBitLong());
    }

    @Override
    public String getClassName()
    {
        return "AcDbBlockElement";
    }
}
