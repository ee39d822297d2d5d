/*
 * Reads a dynamic block purge preventer, whose only field is a version stored as a raw short.
 */
package unnamed;

import de.torrino.ac.database.DynamicBlockPurgePreventer;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * {@link DynamicBlockPurgePreventer} reader for DWG.
 */
class DynamicBlockPurgePreventerReader extends DxfObjectReaderBase<DynamicBlockPurgePreventer> {

    /** {@inheritDoc} */
    @Override
    public String getDxfName() {
        return "ACDB_DYNAMICBLOCKPURGEPREVENTER_VERSION";
    }

    /** {@inheritDoc} */
    @Override
    public String getClassName() {
        return "AcDbDynamicBlockPurgePreventer";
    }

    /** {@inheritDoc} */
    @Override
    public Integer getTypeCode() {
        return null;
    }


    /** {@inheritDoc} */
    @Override
    protected DynamicBlockPurgePreventer createObject(DwgReader reader) {
        // The preventer is created for the reader's document, and readFields then sets its
        // version.
        return new DynamicBlockPurgePreventer(reader.getDocument());
    }

    /** {@inheritDoc} */
    @Override
    protected void readFields(DwgReader reader, ReadContext readContext, DynamicBlockPurgePreventer preventer) {
        // The raw short is converted with DoubleUtil.toInt before it is stored, the same
        // conversion ColorObjectReader applies to its color index.
        preventer.setVersion(DoubleUtil.toInt(reader.readRawShort()));
    }
}
