/*
 * Reads a one-point block parameter: the base parameter fields, the point, node lists for the grip
 * points, then the grip node index.
 */
package unnamed;

import de.torrino.ac.database.Grips.GripPoint;
import de.torrino.ac.database.BlockOnePointParameter;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

abstract class AbstractBasepointParameterCodec<T extends BlockOnePointParameter<T>> extends BaseBlockParameterCodec<T> {

    @Override
    protected void readFields(DwgReader reader, ReadContext context, T param) throws IOException {
        super.readFields(reader, context, param);
        param.setPoint(reader.readPoint3dDouble());
        // The loop runs over the grip points the parameter already holds, so how many
        // count-and-node blocks are read depends on that list, not on the stream.
        for (GripPoint gripPoint : param.getPoints()) {
            int count = DoubleUtil.toUnsigned(reader.readRawShort());
            gripPoint.ensureCapacity(count);
            for (int i = 0; i < count; i++)
                gripPoint.addNode(readNode(reader));
        }
        param.setGripNode(reader.readInt());
    }

    @Override
    public String getDxfName() {
        return "AcDbBlock1PtParameter";
    }
}
