/*
 * Public codec for horizontal constraint parameters that adds no fields of its own. Reading is
 * done entirely by the linear constraint parameter codec; this class only creates the object and
 * supplies the class and DXF names.
 */
package unnamed;

import de.torrino.ac.database.BlockHorizontalConstraintParameter;
import de.torrino.ac.io.dwg.DwgReader;

public class BlockHorizontalConstraintParameterCodec extends BaseBlockLinearConstraintParameterCodec<BlockHorizontalConstraintParameter>
{
    @Override
    protected BlockHorizontalConstraintParameter createObject(DwgReader reader)
    {
        return new BlockHorizontalConstraintParameter(reader.getDatabase());
    }

    @Override
    public String getClassName()
    {
        return "AcDbBlockHorizontalConstraintParameter";
    }

    @Override
    public String getDxfName()
    {
        return "BLOCKHORIZONTALCONSTRAINTPARAMETER";
    }

    @Override
    public Integer getVersion()
    {
        return super.getVersion();
    }
}
