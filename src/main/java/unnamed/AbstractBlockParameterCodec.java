/*
 * Reads a two-point block parameter: the base fields, the first and second points, node lists for
 * each grip point the parameter already holds, four grip node ints and the anchor mode. The static
 * helper readParameter decodes a value range from the stream.
 */
package unnamed;

import de.torrino.ac.database.Grips.GripPoint;
import de.torrino.ac.database.BlockTwoPointParameter;
import de.torrino.ac.database.ValueRange;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.Iterables;

import java.io.IOException;
import java.util.Arrays;

abstract class AbstractBlockParameterCodec<T extends BlockTwoPointParameter<T>> extends BaseBlockParameterCodec<T> {

    @Override
    protected void readFields(DwgReader reader, ReadContext context, T param) throws IOException {
        super.readFields(reader, context, param);
        param.setFirstPoint(reader.readPoint3dDouble());
        param.setSecondPoint(reader.readPoint3dDouble());
        for (GripPoint gripPoint : param.getPoints()) {
            int count = DoubleUtil.toUnsigned(reader.readRawShort());
            gripPoint.ensureCapacity(count);
            for (int i = 0; i < count; i++)
                gripPoint.addNode(readNode(reader));
        }
        param.setGripNodes(IntList.of(new int[]{reader.readInt(), reader.readInt(), reader.readInt(), reader.readInt()}));
        // The parameter's current mode is passed as the fallback value.
        param.setMode(BlockTwoPointParameter.Anchor.fromIndex(reader.readRawShort(), param.getMode()));
    }

    @Override
    public String getDxfName() {
        return "AcDbBlock2PtParameter";
    }

    /**
     * Reads the bound type mask, the lower and upper bounds and the increment, then a counted list
     * of doubles.
     */
    static ValueRange readParameter(DwgReader reader) {
        Iterables boundType = ValueRange.RangeBoundType.fromMask(reader.readInt());
        double lowerBound = reader.readDouble();
        double upperBound = reader.readDouble();
        double increment = reader.readDouble();
        int valueCount = reader.readInt();
        double[] values;
        // A zero or negative count gives the shared empty array. Otherwise the array starts at no
        // more than 1024 long and doubles up to the count, so 2500 values grow it 1024, 2048,
        // 2500.
        if (valueCount > 0) {
            values = new double[Math.min(valueCount, 1024)];
            for (int i = 0; i < valueCount; i++) {
                if (i == values.length)
                    values = Arrays.copyOf(values, (int) Math.min((long) valueCount, 2L * values.length));
                values[i] = reader.readDouble();
            }
        } else {
            values = EmptyArrays.EMPTY_DOUBLES;
        }
        return new ValueRange(boundType, lowerBound, upperBound, increment, values);
    }
}
