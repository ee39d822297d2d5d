/*
 * Creates Region objects for the reader's document and supplies their class name, DXF name and
 * type code 0x25. It adds no reading of its own.
 */
package unnamed;

import de.torrino.ac.database.Region;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Handler for region records
 */
class RegionCodec extends AbstractAcisReader<Region> {
    @Override
    public Region createObject(DwgReader reader) {
        return new Region(reader.getDocument());
    }

    @Override
    public String getClassName() {
        return "REGION";
    }

    @Override
    public Integer getTypeCode() {
        return 0x25;
    }

    @Override
    public String getDxfName() {
        return "AcDbModelerGeometry";
    }

}
