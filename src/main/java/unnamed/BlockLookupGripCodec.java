package unnamed;

import de.torrino.ac.database.BlockLookupGrip;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Reads the body of block lookup grip
 */
class BlockLookupGripCodec extends BaseBlockGripCodec<BlockLookupGrip> {
    /**
     * This reader adds no fields; only the created type and the names differ from
     * BaseBlockGripCodec.
     */
    @Override
    protected BlockLookupGrip createObject(DwgReader reader) {
        return new BlockLookupGrip(reader.getDocument());
    }

    /*
    No additional fields to parse
     */
    @Override
    public String getClassName() {
        return "AcDbBlockLookupGrip";
    }

    @Override
    public String getDxfName() {
        return "BLOCKLOOKUPGRIP";
    }
}
