/*
 * Skippable reader for the viewport symbol table; it passes false to the base constructor and
 * supplies only fixed names and a type code.
 */
package unnamed;

class ViewportTableCodec extends SkippableReader {
    ViewportTableCodec() {
        super(false);
    }

    @Override
    public String getClassName() {
        return "VIEWPORT Table";
    }

    @Override
    public Integer getTypeCode() {
        return 0x46;
    }

    @Override
    public String getDxfName() {
        return "AcDbSymbolTable";
    }
}
