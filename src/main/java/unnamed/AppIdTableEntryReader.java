package unnamed;

import de.torrino.ac.database.DictionaryEntry;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Reader for records of the {@code APPID} table (DWG type 67), one per registered application.
 */
class AppIdTableEntryReader extends SymbolTableRecordReaderBase<DictionaryEntry> {
    @Override
    public String getDxfName() {
        return "APPID";
    }

    @Override
    public String getClassName() {
        return "AcDbRegAppTableRecord";
    }

    /**
     * Records have type 67; their table, read by AppIdTableReader, has type 66.
     */
    @Override
    protected DictionaryEntry createRecord(DwgReader reader, long handle, String name) {
        // An application registered before under the same name is reused.
        return reader.getDocument().getTables().requireAppId(name, 0L);
    }

    @Override
    protected void readRecordBody(DwgReader reader, DictionaryEntry record) {
        // The record body is one byte of unknown meaning, read to keep the stream in step.
        reader.readRawChar();
    }

    @Override
    public Integer getTypeCode() {
        return 67;
    }
}
