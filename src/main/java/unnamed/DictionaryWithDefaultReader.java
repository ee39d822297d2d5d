/*
 * Reads a dictionary with a default object. It reuses the dictionary reader, but the factory
 * creates a DictionaryWithDefault, and one more reference after the ordinary entries names the
 * default object.
 */
package unnamed;

import de.torrino.ac.database.Dictionary;
import de.torrino.ac.database.DictionaryWithDefault;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * {@link DictionaryWithDefault}  reader for DWG.
 */
class DictionaryWithDefaultReader extends DictionaryReader {


    /** {@inheritDoc} */
    @Override
    protected Dictionary createObject(DwgReader reader) {
        // readFields below casts the dictionary to DictionaryWithDefault. That cast depends on
        // this factory creating that type.
        return new DictionaryWithDefault(reader.getDocument());
    }

    /** {@inheritDoc} */
    @Override
    protected void readFields(DwgReader reader, ReadContext readContext, Dictionary dict) {
        super.readFields(reader, readContext, dict);

        final DictionaryWithDefault defaultDict = (DictionaryWithDefault) dict;

        final long handle = defaultDict.getHandle().getValue();
        // The default object reference follows the entry references in the stream, so it must be
        // resolved after super.readFields.
        reader.resolveReference(handle, defaultDict::setDefaultObject);
    }

    /** {@inheritDoc} */
    @Override
    public String getClassName() {
        return "AcDbDictionaryWithDefault";
    }

    /** {@inheritDoc} */
    @Override
    public Integer getTypeCode() {
        return null;
    }

    /** {@inheritDoc} */
    @Override
    public String getDxfName() {
        return "ACDBDICTIONARYWDFLT";
    }
}
