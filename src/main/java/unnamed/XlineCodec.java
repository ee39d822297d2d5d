/*
 * Creates XLine objects for the reader's document; the reading itself is inherited from
 * AbstractRecordCodec, and this class adds its names and a fixed type code.
 */
package unnamed;

import de.torrino.ac.database.XLine;
import de.torrino.ac.io.dwg.DwgReader;

class XlineCodec extends AbstractRecordCodec<XLine> {
    @Override
    public XLine createObject(final DwgReader reader) {
        return new XLine(reader.getDocument());
    }

    @Override
    public String getClassName() {
        return "XLINE";
    }

    @Override
    public Integer getTypeCode() {
        return 0x29;
    }

    @Override
    public String getDxfName() {
        return "AcDbXline";
    }
}
