package unnamed;

import de.torrino.ac.database.BlockXYGrip;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Reads XY grips of dynamic blocks; they have no fields beyond those of every block grip.
 */
class BlockXYGripReader extends BaseBlockGripCodec<BlockXYGrip>
{
    @Override
    protected BlockXYGrip createObject(DwgReader reader)
    {
        return new BlockXYGrip(reader.getDatabase());
    }

    @Override
    public String getClassName()
    {
        return "AcDbBlockXYGrip";
    }

    @Override
    public String getDxfName()
    {
        // The DXF name is upper case, while the class name above keeps the AcDb prefix.
        return "BLOCKXYGRIP";
    }
}
