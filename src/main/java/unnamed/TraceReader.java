package unnamed;

import de.torrino.ac.io.dwg.DwgReader;

/**
 * Reader class for traces.
 */
class TraceReader extends EntityReader<de.torrino.ac.database.Trace> {
    @Override
    public de.torrino.ac.database.Trace createEntity(DwgReader reader) {
        return new de.torrino.ac.database.Trace(reader.getDrawing());
    }

    @Override
    public String getTypeName() {
        return "TRACE";
    }

    @Override
    public Integer getTypeCode() {
        return 32;
    }

    @Override
    public String getObjectName() {
        return "AcDbTrace";
    }
}
