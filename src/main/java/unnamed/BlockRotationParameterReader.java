/*
 * Reads a rotation parameter. After the inherited parameter fields it reads, in stream order, a 3D
 * base point, a label, a description, an angle and a limits value.
 */
package unnamed;

import de.torrino.ac.database.BlockRotationParameter;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

@SuppressWarnings("WeakerAccess")
class BlockRotationParameterReader extends AbstractBlockParameterCodec<BlockRotationParameter> {
    @Override
    protected void readFields(DwgReader reader, ReadContext context, BlockRotationParameter obj) throws IOException {
        super.readFields(reader, context, obj);
        // These reads must stay in this order, because swapping any two would misalign every field
        // read after them.
        obj.setBasePoint(reader.readPoint3dDouble());
        obj.setLabel(reader.readStringB());
        obj.setDescription(reader.readStringB());
        obj.setAngle(Angle.of(reader.readDouble()));
        obj.setLimits(readParameter(reader));
    }

    @Override
    protected BlockRotationParameter createObject(DwgReader reader) {
        return new BlockRotationParameter(reader.getDocument());
    }

    @Override
    public String getClassName() {
        return "AcDbBlockRotationParameter";
    }

    @Override
    public String getDxfName() {
        return "BLOCKROTATIONPARAMETER";
    }
}
