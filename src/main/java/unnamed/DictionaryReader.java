/*
 * Reads a dictionary. It reads an entry count, then optional fields that depend on the version and
 * on the embedded header flag. It then reads that many names, and each name is paired with a
 * reference. When a reference resolves, its owner is added as a dictionary entry under that name.
 */
package unnamed;

import de.torrino.cad.DocumentVersion;
import de.torrino.ac.database.DimDuplicateAction;
import de.torrino.ac.database.Dictionary;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * {@link Dictionary} reader for DWG.
 */
class DictionaryReader extends DxfObjectReaderBase<Dictionary> {

    /** {@inheritDoc} */
    @Override
    protected Dictionary createObject(DwgReader reader) {
        return new Dictionary(reader.getDocument());
    }

    /** {@inheritDoc} */
    @Override
    protected void readFields(DwgReader reader, ReadContext readContext, Dictionary dict) {
        // The count is read first but is used only for the entry loop. A count of zero or less
        // adds no entries.
        int count = reader.readInt();
        // In versions for which isBetween(R14_BETA, R14) holds, an extra byte comes here and is
        // read and discarded.
        if (reader.getVersion().isBetween(DocumentVersion.R14_BETA, DocumentVersion.R14)) {
            reader.readRawChar();
        }
        // A duplicate record code that fromIndex does not map keeps the dictionary's current
        // duplicate record type. The hard owner flag is true for any nonzero byte.
        if (reader.hasEmbeddedHeaderFlag()) {
            dict.setDuplicateRecordType(DimDuplicateAction.fromIndex(reader.readRawShort(), dict.getDuplicateRecordType()));
            dict.setHardOwner(reader.readRawChar() != 0);
        }
        long handle = dict.getHandle().getValue();
        for (int i = 0; i < count; i++) {
            final String name = reader.readStringB();
            // Each name is captured for its own callback. The entry stores the owner returned by
            // the resolved reference.
            reader.resolveReference(handle, to -> dict.addEntry(name, to.getOwner()));
        }
    }

    /** {@inheritDoc} */
    @Override
    public String getDxfName() {
        return "DICTIONARY";
    }

    /** {@inheritDoc} */
    @Override
    public Integer getTypeCode() {
        return 42;
    }

    /** {@inheritDoc} */
    @Override
    public String getClassName() {
        return "AcDbDictionary";
    }
}
