/*
 * Reads a rotation grip. All field decoding comes from the grip base class, and this subclass only
 * supplies the new object bound to the reader's document and its two names.
 */
package unnamed;

import de.torrino.ac.database.BlockRotationGrip;
import de.torrino.ac.io.dwg.DwgReader;

@SuppressWarnings("WeakerAccess")
class BlockRotationGripReader extends BaseBlockGripCodec<BlockRotationGrip> {
    @Override
    protected BlockRotationGrip createObject(DwgReader reader) {
        return new BlockRotationGrip(reader.getDocument());
    }

    @Override
    public String getDxfName() {
        return "BLOCKROTATIONGRIP";
    }

    @Override
    public String getClassName() {
        return "AcDbBlockRotationGrip";
    }
}
