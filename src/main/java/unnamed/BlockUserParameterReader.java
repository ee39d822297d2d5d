/*
 * Reads a user parameter on top of the base-point parameter fields. The body holds an int type, a
 * target resolved by reference, a name, a unit parsed from a string and a measure chosen from a
 * short index.
 */
package unnamed;

import de.torrino.ac.database.BlockUserParameter;
import de.torrino.ac.database.Grips;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

@SuppressWarnings("WeakerAccess")
class BlockUserParameterReader extends AbstractBasepointParameterCodec<BlockUserParameter> {
    @Override
    protected void readFields(DwgReader reader, ReadContext context, BlockUserParameter obj) throws IOException {
        super.readFields(reader, context, obj);
        int type = reader.readInt();
        obj.setParameterType(type);
        // The target is set through a callback keyed by this object's handle, so it may be filled
        // in after this method returns. The reads that follow do not wait for it.
        reader.resolveReference(obj.getHandle().getValue(), obj::setTarget);
        obj.setName(reader.readStringB());
        obj.setUnit(Grips.Unit.parse(reader.readStringB()));
        obj.setMeasure(BlockUserParameter.Measure.fromIndex(reader.readRawShort(), obj.getMeasure()));
    }

    @Override
    protected BlockUserParameter createObject(DwgReader reader) {
        return new BlockUserParameter(reader.getDocument());
    }

    @Override
    public String getClassName() {
        return "AcDbBlockUserParameter";
    }

    @Override
    public String getDxfName() {
        return "BLOCKUSERPARAMETER";
    }
}
