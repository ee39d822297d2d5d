/*
 * Reads a scale record in stream order: a flags short, a description string, paper and drawing
 * unit doubles, then the unit-scale bit. It has no fixed type code.
 */
package unnamed;

import de.torrino.ac.database.Scale;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Codec class for Scale.
 */
class ScaleCodec extends DxfObjectReaderBase<Scale> {
    @Override
    protected Scale createObject(DwgReader reader) {
        return new Scale(reader.getDocument());
    }

    @Override
    protected void readFields(DwgReader reader, ReadContext context, Scale target) {
        target.setFlags(reader.readShort());
        target.setDescription(reader.readStringB());
        target.setPaperUnits(reader.readDouble());
        target.setDrawingUnits(reader.readDouble());
        target.setUnitScale(reader.readBit());
    }

    @Override public String getClassName() {
        return "AcDbScale";
    }

    @Override public Integer getTypeCode() {
        return null;
    }

    @Override public String getDxfName() {
        return "SCALE";
    }
}
