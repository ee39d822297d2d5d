/*
 * Reads the shared body of block references: insert point, per-axis scale, rotation, upward
 * direction, the block handle and, when a bit asks for it, sequence-end data. InsertCodec and
 * IdBlockReferenceCodec supply the object and names, and IdBlockReferenceCodec calls this body
 * first and then reads a viewport reference.
 */
package unnamed;

import de.torrino.ac.db.BlockRef;
import de.torrino.ac.database.SeqEnd;
import de.torrino.ac.io.dwg.DwgReader;

// Base reader for block references with scale factors, rotation and handle
abstract class BlockRefReaderBase<T extends BlockRef<T>> extends EntityReaderBase<T> {
    @Override
    public void readBody(DwgReader reader, ReadContext readContext, T entity) {
        entity.setInsertPoint(reader.readPoint3dDouble());
        // With the new string format all three scales are plain doubles; older streams use a 2-bit
        // code that picks one of the four compact forms below.
        if (reader.hasNewStringFormat()) {
            entity.setScaleX(reader.readDouble());
            entity.setScaleY(reader.readDouble());
            entity.setScaleZ(reader.readDouble());
        } else {
            double scaleX, scaleY, scaleZ;
            switch (reader.readBits(2)) {
                case 0:
                    // we have to read the factors
                    scaleX = reader.readRawDouble();
                    // Y and Z are derived from X by readScaledDouble, so X must be read first, as
                    // in case 1.
                    scaleY = reader.readScaledDouble(scaleX);
                    scaleZ = reader.readScaledDouble(scaleX);
                    break;
                case 1:
                    // x is 1.0, y and z are read relative to it
                    scaleX = 1.0;
                    scaleY = reader.readScaledDouble(scaleX);
                    scaleZ = reader.readScaledDouble(scaleX);
                    break;
                case 2:
                    // one factor for all axes
                    scaleX = reader.readRawDouble();
                    scaleY = scaleX;
                    scaleZ = scaleX;
                    break;
                // The default covers code 3, the last value two bits can hold, and reads nothing
                // more from the stream.
                default:
                    // XYZ = 1.0
                    scaleX = scaleY = scaleZ = 1.0;
                    break;
            }
            entity.setScaleX(scaleX);
            entity.setScaleY(scaleY);
            entity.setScaleZ(scaleZ);
        }
        entity.setRotation(Angle.of(reader.readDouble()));
        entity.setUpwardDir(reader.readPoint3dRaw());
        // The flag is read here but acted on only after the block handle has been read, which
        // keeps the reads in field order.
        final boolean seqEnd = reader.readBit();
        final long objHandle = entity.getObject().getValue();
        ObjectReaders.readBlockHandle(objHandle, reader, entity::setBlock);
        if (seqEnd) {
            // With the section flag the extra handles are count-prefixed; without it exactly two
            // are read. The SEQEND reference follows and is set only if it resolves to a SeqEnd,
            // with a warning otherwise.
            if (reader.hasSectionFlag()) {
                ObjectReaders.readHandleList(objHandle, reader, reader.readInt());
            } else {
                ObjectReaders.readTwoHandles(objHandle, reader);
            }
            reader.resolveReference(objHandle, dbObject -> {
                final SeqEnd seqEndEntity = dbObject.getObject(SeqEnd.class);
                if (seqEndEntity != null) {
                    entity.setSeqEnd(seqEndEntity);
                } else {
                    reader.warnUnhandled(dbObject, "SEQEND");
                }
            });
        }
    }
}
