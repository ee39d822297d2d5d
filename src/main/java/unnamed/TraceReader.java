/*
 * Creates a TraceEntity on the reader's drawing and gives it type code 32 and its names. No
 * readBody is overridden here, so the body is read by the inherited EntityReader logic.
 */
package unnamed;

import de.torrino.ac.io.dwg.DwgReader;

/**
 * Reader class for traces.
 */
class TraceReader extends EntityReader<de.torrino.ac.database.TraceEntity> {
    @Override
    public de.torrino.ac.database.TraceEntity createObject(DwgReader reader) {
        return new de.torrino.ac.database.TraceEntity(reader.getDrawing());
    }

    @Override
    public String getDxfName() {
        return "TRACE";
    }

    @Override
    public Integer getTypeCode() {
        return 32;
    }

    @Override
    public String getClassName() {
        return "AcDbTrace";
    }
}
