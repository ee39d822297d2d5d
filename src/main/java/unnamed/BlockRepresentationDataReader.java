/*
 * Decodes a block representation data object from a DWG stream. It reads a flags value and then
 * queues one handle reference, which becomes the owner only if it resolves to a block table
 * record.
 */
package unnamed;

import de.torrino.ac.db.BlockTableRecord;
import de.torrino.ac.db.BlockRepresentationData;
import de.torrino.ac.io.dwg.DwgReader;

@SuppressWarnings("WeakerAccess")
class BlockRepresentationDataReader extends DxfObjectReaderBase<BlockRepresentationData> {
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
    protected BlockRepresentationData createObject(DwgReader reader) {
        return new BlockRepresentationData(reader.getDocument());
    }

    @Override
    protected void readFields(DwgReader reader, ReadContext context, BlockRepresentationData obj) {
        obj.setFlags(DoubleUtil.fromShort(reader.readRawShort()));
        // The owner is set inside a callback, so it may still be unset when readFields returns. A
        // target of any other class is reported through warnUnhandled and the owner stays unset.
        reader.resolveReference(obj.getHandle().getValue(), handleReference -> {
            BlockTableRecord v = handleReference.getObject(BlockTableRecord.class);
            if (v == null) {
                reader.warnUnhandled(handleReference, getDxfName());
            } else {
                obj.setOwner(v);
            }
        });
    }
}
