/*
 * Supplies the RasterImage instance and the IMAGE names for AbstractImageCodec, which does all the
 * field parsing. It has no fixed type code.
 */
package unnamed;

import de.torrino.ac.database.RasterImage;
import de.torrino.ac.io.dwg.DwgReader;

class ImageCodec extends AbstractImageCodec<RasterImage> {

    @Override
    public RasterImage createObject(DwgReader reader) {
        return new RasterImage(reader.getDocument());
    }

    @Override
    public String getDxfName() {
        return "IMAGE";
    }

    @Override
    public String getClassName() {
        return "AcDbRasterImage";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }
}
