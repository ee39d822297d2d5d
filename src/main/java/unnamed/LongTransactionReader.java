/*
 * Gives the long transaction object its names and type code 0x4c. All reading behavior comes from
 * SkippableReader, constructed with false.
 */
package unnamed;

class LongTransactionReader extends SkippableReader {
    LongTransactionReader() {
        super(false);
    }

    @Override
    public String getDxfName() {
        return "LONG_TRANSACTION";
    }

    @Override
    public Integer getTypeCode() {
        return 0x4c;
    }

    @Override
    public String getClassName() {
        return "AcDbLongTransaction";
    }
}
