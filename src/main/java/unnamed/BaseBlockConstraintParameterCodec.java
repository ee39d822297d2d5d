/*
 * Abstract codec for constraint parameters: it reads the generic block-parameter fields and then
 * one object reference, which it hands to setObjectRef.
 */
package unnamed;

import de.torrino.ac.database.BlockConstraintParameter;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

abstract class BaseBlockConstraintParameterCodec<T extends BlockConstraintParameter<T>> extends AbstractBlockParameterCodec<T>
{
    @Override
    protected void readFields(DwgReader reader, ReadContext context, T object) throws IOException
    {
        super.readFields(reader, context, object);

        // The object's own handle value is passed along with the read, and the result comes back
        // through the setObjectRef callback rather than as a return value.
        reader.readReference(object.getHandle().getValue(), object::setObjectRef);
    }

    @Override
    public String getClassName()
    {
        return "AcDbBlockConstraintParameter";
    }
}
