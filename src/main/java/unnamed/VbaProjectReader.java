/*
 * Declares the VBA_PROJECT name, type code 81 and class name; reading is left to SkippableReader,
 * which is constructed with false.
 */
package unnamed;

/**
 * Reader for the "VBA_PROJECT" object.
 */
class VbaProjectReader extends SkippableReader {
    public VbaProjectReader() {
        super(false);
    }

    @Override
    public String getDxfName() {
        return "VBA_PROJECT";
    }

    @Override
    public Integer getTypeCode() {
        return 81;
    }

    @Override
    public String getClassName() {
        return "AcDbVbaProject";
    }
}
