/*
 * Reads a dictionary variable: an 8-bit scheme value followed by a string value.
 */
package unnamed;

import de.torrino.ac.database.DictionaryVariable;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * {@link DictionaryVariable} reader for DWG.
 */
class DictionaryVarReader extends DxfObjectReaderBase<DictionaryVariable> {

    /** {@inheritDoc} */
    @Override
    protected DictionaryVariable createObject(DwgReader reader) {
        return new DictionaryVariable(reader.getDocument());
    }

    /** {@inheritDoc} */
    @Override
    protected void readFields(DwgReader reader, ReadContext readContext, DictionaryVariable dictVar) {
        // The scheme is read as 8 bits and kept as a short, so it stays in the range 0 to 255.
        dictVar.setScheme((short) reader.readBits(8));
        dictVar.setValue(reader.readStringB());
    }

    /** {@inheritDoc} */
    @Override
    public String getDxfName() {
        return "DICTIONARYVAR";
    }

    /** {@inheritDoc} */
    @Override
    public Integer getTypeCode() {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public String getClassName() {
        return "AcDbDictionaryVar";
    }
}
