/*
 * Reads a block properties table grip: it adds no fields to those the base grip codec reads, and
 * only creates the object and names its class and DXF type.
 */
package unnamed;

import de.torrino.ac.database.BlockPropertiesTableGrip;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Reads the body of block properties table grip
 */
class BlockPropertiesTableGripCodec extends BaseBlockGripCodec<BlockPropertiesTableGrip> {
    @Override
    protected BlockPropertiesTableGrip createObject(DwgReader reader) {
        return new BlockPropertiesTableGrip(reader.getDocument());
    }

    @Override
    public String getClassName() {
        return "AcDbBlockPropertiesTableGrip";
    }

    @Override
    public String getDxfName() {
        return "BLOCKPROPERTIESTABLEGRIP";
    }
}
