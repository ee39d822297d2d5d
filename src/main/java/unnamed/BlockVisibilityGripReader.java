/*
 * Reads a visibility grip, reusing the grip base class for every field. Only the created instance
 * and the two names returned here differ from the other grip readers.
 */
package unnamed;

import de.torrino.ac.database.BlockVisibilityGrip;
import de.torrino.ac.io.dwg.DwgReader;

@SuppressWarnings("WeakerAccess")
class BlockVisibilityGripReader extends BaseBlockGripCodec<BlockVisibilityGrip> {

    @Override
    protected BlockVisibilityGrip createObject(DwgReader reader) {
        return new BlockVisibilityGrip(reader.getDocument());
    }

    @Override
    public String getClassName() {
        return "AcDbBlockVisibilityGrip";
    }

    @Override
    public String getDxfName() {
        return "BLOCKVISIBILITYGRIP";
    }
}
