/*
 * Abstract codec for linear constraint parameters. After the constraint reference, it reads a
 * name, a description, a distance, a distance type and a distance vector, followed by a counted
 * list of breakpoint doubles.
 */
package unnamed;

import de.torrino.ac.database.BlockLinearConstraintParameter;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

abstract class BaseBlockLinearConstraintParameterCodec<T extends BlockLinearConstraintParameter<T>> extends BaseBlockConstraintParameterCodec<T>
{
    @Override
    protected void readFields(DwgReader reader, ReadContext context, T object) throws IOException
    {
        super.readFields(reader, context, object);

        object.setName(reader.readText());
        object.setDescription(reader.readText());
        object.setDistance(reader.readBitDouble());
        object.setDistanceType(reader.readBitLong());
        object.setDistanceVector(reader.readVector3D());

        // The count sets the number of bit-doubles read: a count of 3 reads exactly three values,
        // and a count of zero leaves the breakpoint list empty.
        int numBreakpoints = DoubleUtil.toInt(reader.readCount());
        final List<Double> values = new ArrayList<>();
        for (int i = 0; i < numBreakpoints; i++)
        {
            values.add(reader.readBitDouble());
        }
        // The boxed values are unboxed into a primitive array for DoubleList.of.
        double[] breakpoints = values.stream().mapToDouble(Double::doubleValue).toArray();
        object.setBreakpoints(DoubleList.of(breakpoints));
    }

    @Override
    public String getClassName()
    {
        return "AcDbBlockLinearConstraintParameter";
    }
}
