/*
 * Reads an image definition object: class version, image size, file name, loaded flag, resolution
 * unit and pixel size, in that stream order.
 */
package unnamed;

import de.torrino.ac.database.ImageRef;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Reader for the ImageDef entities.
 */
class ImageDefCodec extends DxfObjectReaderBase<ImageRef> {

    @Override
    protected ImageRef createObject(DwgReader reader) {
        // The instance comes from the reader's newImageDefinition factory, where most codecs here
        // call a constructor with the document.
        return reader.newImageDefinition();
    }

    @Override
    protected void readFields(DwgReader reader, ReadContext readContext, ImageRef object) {
        object.setClassVersion(reader.readInt());
        object.setImageSize(reader.readPoint3dAlt());
        object.setFileName(reader.readStringB());
        object.setLoaded(reader.readBit());
        object.setResolutionUnit(ImageRef.ResolutionUnit.fromCode(reader.readRawChar()));
        object.setPixelSize(reader.readPoint3dAlt());
    }

    @Override
    public String getDxfName() {
        return "IMAGEDEF";
    }

    @Override
    public String getClassName() {
        return "AcDbRasterImageDef";
    }

    @Override
    public Integer getTypeCode() {
        return null;
    }
}
