/*
 * Reads the body of image-like entities into an ImageEntity: placement vectors, size, display and
 * clipping settings, the clip boundary, and then two object references resolved against the
 * entity's own handle. Subclasses such as ImageCodec supply the entity instance and its names, and
 * this class fills the fields in stream order.
 */
package unnamed;

import de.torrino.ac.database.ImageEntity;
import de.torrino.ac.database.ImageRef;
import de.torrino.ac.database.Table;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.util.debug.Debug;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Class to read {@link ImageEntity} derivatives.
 */
abstract class AbstractImageCodec<T extends ImageEntity<T>> extends EntityReaderBase<T> {

    @Override
    public void readBody(DwgReader reader, ReadContext readContext, T entity) {
        // Each read takes the next field from the stream, so these setters must keep this exact
        // order; swapping two of them would misalign every later field.
        entity.setClassVersion(reader.readInt());
        entity.setInsertPoint(reader.readPoint3dDouble());
        entity.setUVector(reader.readPoint3dRaw());
        entity.setVVector(reader.readPoint3dRaw());
        entity.setImageSize(reader.readPoint3dAlt());
        entity.setDisplayProperties(ImageEntity.DisplayFlag.fromBits(reader.readRawShort()));
        entity.setClippingState(reader.readBit());
        entity.setBrightness(reader.readRawChar());
        entity.setContrast(reader.readRawChar());
        entity.setFade(reader.readRawChar());
        // The clip-outside bit is read only when the reader reports the block flag; otherwise the
        // entity keeps whatever value it already had.
        if (reader.hasBlockFlag()) {
            entity.setClipOutside(reader.readBit());
        }
        final ImageEntity.ClipBoundaryType boundaryType = ImageEntity.ClipBoundaryType.fromCode(reader.readRawShort());
        entity.setClippingBoundaryType(boundaryType);
        // Rectangular boundaries store exactly two corner points and polygonal ones are
        // count-prefixed; any other type reads no points and sets no boundary.
        switch (boundaryType) {
            case Rectangular:
                entity.setClippingBoundary(Lists.of(new PlanePoint[]{reader.readPoint2dAlt(), reader.readPoint2dAlt()}));
                break;
            case Polygonal:
                // A count of zero or below leaves the loop unrun and stores an empty boundary.
                final int numPoints = reader.readInt();
                final Collection<PlanePoint> boundary = new ArrayList<>();
                for (int i = 0 ; i < numPoints ; i++) {
                    boundary.add(reader.readPoint2dAlt());
                }
                entity.setClippingBoundary(boundary);
                break;
        }
        final long objHandle = entity.getObject().getValue();
        // Both references are resolved relative to this entity's handle: the first callback
        // accepts only an ImageRef and the second only a Table, and each logs and skips anything
        // else.
        reader.resolveReference(objHandle, dbObject -> {
            final ImageRef imageDef = dbObject.getObject(ImageRef.class);
            if (imageDef == null) {
                Debug.debug("Not an IMAGEDEF: %0!", dbObject.toString());
                return;
            }
            entity.setImageDef(imageDef);
        });
        reader.resolveReference(objHandle, dbObject -> {
            final Table imageDefReactor = dbObject.getObject(Table.class);
            if (imageDefReactor == null) {
                Debug.debug("Not an IMAGEDEF_REACTOR: %0!", dbObject.toString());
                return;
            }
            entity.setImageDefReactor(imageDefReactor);
        });
    }
}
