/*
 * Reads an ENDBLK entity: the base class reads the common entity data, and this codec only creates
 * the EndBlock and supplies its names and type code 0x05.
 */
package unnamed;

import de.torrino.ac.database.EndBlock;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Reads the body of an END block
 */
class BlockEndCodec extends EntityReaderBase<EndBlock>{
    @Override
    public String getDxfName() {
        return "ENDBLK";
    }

    @Override
    public Integer getTypeCode() {
        return 0x05;
    }

    @Override
    public String getClassName() {
        return "AcDbBlockEnd";
    }

    @Override
    public EndBlock createObject(DwgReader reader) {
        return new EndBlock(reader.getDocument());
    }

    @Override
    public void readBody(DwgReader reader, ReadContext dd, EndBlock endBlock) {
        // no specific data
    }
}
