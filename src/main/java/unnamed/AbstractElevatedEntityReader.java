package unnamed;

import de.torrino.ac.database.AbstractCircle;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Base reader of circular entities: center, radius, thickness and extrusion, in stream order.
 *
 * @param <T> the entity type
 */
abstract class AbstractElevatedEntityReader<T extends AbstractCircle<T>> extends EntityReaderBase<T> {

    @Override
    public void readBody(DwgReader reader, ReadContext context, T entity) {
        // The reads must stay in this order, as each one takes the next values from the stream.
        entity.setCenter(reader.readPoint3dDouble());
        entity.setRadius(reader.readDouble());
        entity.setThickness(reader.readThickness());
        entity.setUpwardDir(reader.readNormal());
    }
}
