/*
 * Declares type code 71 and the names for a VIEWPORT table entry; all reading is left to
 * SkippableReader, which is constructed with false.
 */
package unnamed;

/**
 * Reader for the {@code VIEWPORT} table entry object.
 */
class SymbolTableReader extends SkippableReader {
    SymbolTableReader() {
        super(false);
    }

    @Override
    public String getDxfName() {
        return "VIEWPORT Table Entry";
    }

    @Override
    public Integer getTypeCode() {
        return 71;
    }

    @Override
    public String getClassName() {
        return "AcDbSymbolTable";
    }
}
