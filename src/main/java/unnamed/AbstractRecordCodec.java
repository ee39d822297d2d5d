package unnamed;

import de.torrino.ac.database.GeometryUtil;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Code to read abstract records
 */
abstract class AbstractRecordCodec<T extends GeometryUtil<T>> extends EntityReaderBase<T>{
    /**
     * Reads only an insertion point and then a direction (3BD), with no references.
     */
    @Override
    public void readBody(DwgReader reader, ReadContext readContext, T entity) {
        entity.setInsertPoint(reader.readPoint3dDouble());
        entity.setNormal(reader.readVector3D());
    }
}
