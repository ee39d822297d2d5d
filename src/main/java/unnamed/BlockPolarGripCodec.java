/*
 * Reads a block polar grip, which has no fields beyond those the base grip codec reads; this codec
 * only creates the object and supplies its class and DXF names.
 */
package unnamed;

import de.torrino.ac.database.BlockPolarGrip;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Reads the body of a block polar grip
 */
class BlockPolarGripCodec extends BaseBlockGripCodec<BlockPolarGrip> {
    @Override
    protected BlockPolarGrip createObject(DwgReader reader) {
        return new BlockPolarGrip(reader.getDocument());
    }

    @Override
    public String getClassName() {
        return "AcDbBlockPolarGrip";
    }

    @Override
    public String getDxfName() {
        return "BLOCKPOLARGRIP";
    }
}
