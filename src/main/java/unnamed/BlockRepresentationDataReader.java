package unnamed;

import de.torrino.ac.db.BlockTableRecord;
import de.torrino.ac.database.Chord;
import de.torrino.ac.io.dwg.DwgReader;

@SuppressWarnings("WeakerAccess")
class BlockRepresentationDataReader extends ObjectReader2<Chord> {
    @Override
    public String getDxfName() {
        return "ACDB_BLOCKREPRESENTATION_DATA";
    }

    @Override
    public String getClassName() {
        return "AcDbBlockRepresentationData";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }

    @Override
    protected Chord createObject(DwgReader reader) {
        return new Chord(reader.getDocument());
    }

    @Override
    protected void readData(DwgReader reader, ReadContext context, Chord obj) {
        obj.setFlags(DoubleUtil.fromShort(reader.readRawShort()));
        reader.resolveReference(obj.getObjectId().getValue(), handleReference -> {
            BlockTableRecord v = handleReference.getAs(BlockTableRecord.class);
            if (v == null) {
                reader.warnUnhandled(handleReference, getDxfName());
            } else {
                obj.setBlockRecord(v);
            }
        });
    }
}
