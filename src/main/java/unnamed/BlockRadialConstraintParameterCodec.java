/*
 * Reads a block radial constraint parameter: all of its fields are read by the linear-constraint
 * base codec, and this class only creates the object and supplies its class and DXF names.
 */
package unnamed;

import de.torrino.ac.database.BlockRadialConstraintParameter;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Reads the body of block radial constraint parameter
 */
class BlockRadialConstraintParameterCodec extends BaseBlockLinearConstraintParameterCodec<BlockRadialConstraintParameter> {

    @Override
    protected BlockRadialConstraintParameter createObject(DwgReader reader) {
        return new BlockRadialConstraintParameter(reader.getDocument());
    }

    @Override
    public String getClassName() {
        return "AcDbBlockRadialConstraintParameter";
    }

    @Override
    public String getDxfName() {
        return "BLOCKRADIALCONSTRAINTPARAMETER";
    }
}
