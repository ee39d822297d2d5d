/*
 * Codec for WIPEOUT entities; all body reading is inherited from AbstractImageCodec, and this
 * class only creates a Wipeout for the reader's document and supplies its names.
 */
package unnamed;

import de.torrino.ac.database.Wipeout;
import de.torrino.ac.io.dwg.DwgReader;

class WipeoutCodec extends AbstractImageCodec<Wipeout> {
    @Override
    public Wipeout createObject(final DwgReader reader) {
        return new Wipeout(reader.getDocument());
    }

    @Override
    public String getClassName() {
        return "AcDbWipeout";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }

    @Override
    public String getDxfName() {
        return "WIPEOUT";
    }
}
