/*
 * Reads a vertical constraint parameter. All decoding comes from the linear constraint parameter
 * base, and this class only supplies a new object bound to the reader's document plus its DXF and
 * class names.
 */
package unnamed;

import de.torrino.ac.database.BlockVerticalConstraintParameter;
import de.torrino.ac.io.dwg.DwgReader;

@SuppressWarnings("WeakerAccess")
public class BlockVerticalConstraintParameterReader extends BaseBlockLinearConstraintParameterCodec<BlockVerticalConstraintParameter> {
    @Override
    protected BlockVerticalConstraintParameter createObject(DwgReader reader) {
        return new BlockVerticalConstraintParameter(reader.getDocument());
    }

    @Override
    public String getClassName() {
        return "AcDbBlockVerticalConstraintParameter";
    }

    @Override
    public String getDxfName() {
        return "BLOCKVERTICALCONSTRAINTPARAMETER";
    }
}
