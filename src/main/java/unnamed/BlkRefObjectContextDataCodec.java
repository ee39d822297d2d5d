package unnamed;

import de.torrino.ac.db.BlockRefContextData;
import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.db.context.InsertContext;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Decoder for a block reference object context data object
 */
class BlkRefObjectContextDataCodec extends ContextDataReader<BlockRefContextData, InsertContext> {
    /**
     * Reads the block reference context data
     *
     * @param t the object to write the data to
     * @param dd a context for deferred resolution
     * @param reader the reader to read the data from
     * @param instance the instance for storing
     */
    @Override
    protected void readFields(DwgReader reader, ReadContext dd, CopyTarget<?> t, InsertContext instance) {
        // Delegates to a static helper so the same field layout can be read without a codec
        // instance.
        BlkRefObjectContextDataCodec.readContextData(reader, instance);
    }

    /**
     * Stream order is rotation, insertion point, then X, Y and Z scale. The rotation is a raw
     * double wrapped as an Angle.
     */
    static void readContextData(DwgReader reader, InsertContext instance) {
        instance.setRotation(Angle.of(reader.readDouble()));
        instance.setInsertPos(reader.readPoint3dDouble());
        instance.setScaleX(reader.readDouble());
        instance.setScaleY(reader.readDouble());
        instance.setScaleZ(reader.readDouble());
    }

    @Override
    public String getDxfName() {
        return "ACDB_BLKREFOBJECTCONTEXTDATA_CLASS";
    }

    @Override
    public String getClassName() {
        return "AcDbBlkRefObjectContextData";
    }

    @Override
    public Integer getTypeCode() {
        // No fixed type code.
        return null;
    }

    @Override
    protected BlockRefContextData createObject(DwgReader reader) {
        return new BlockRefContextData(reader.getDocument());
    }
}
