package unnamed;

import de.torrino.ac.database.CopyTarget;
import de.torrino.ac.database.Entity;
import de.torrino.ac.io.dwg.DwgReader;

import java.io.IOException;

/**
 * Base class for entity readers
 *
 * @param <T> the final Java type of the entity
 */
public abstract class EntityReaderBase<T extends Entity<T>> implements ObjectTypeReader {

    /**
     * Creates an instance of the entity object
     * @param reader the reader to use
     * @return the new instance
     */
    public abstract T createObject(DwgReader reader);

    /**
     * Reads the entity body of the specific entity type
     * @param reader the reader of the DWG file
     * @param dd a context for deferred resolution
     * @param entity the entity to write the data to
     * @throws IOException error reading the data
     */
    protected abstract void readBody(DwgReader reader, ReadContext dd, T entity) throws IOException;

    @Override
    public void read(DwgReader reader, ObjectEntry dd) throws IOException {
        T t = createObject(reader);
        // The owner is set before reading, so readBody can reach the object through dd.
        dd.setOwnerObject(t);

        // read the common entity data
        final ConnectedEntity sink = new ConnectedEntity(reader, t);
        // Common data goes to the sink, which connects the entity once its owner is known.
        ObjectReaders.readEntity(reader, sink, dd);

        // read the object specific part
        readBody(reader, dd, t);
        // connected once the owner, which may be read later, is known
        reader.addPostReadTask(sink::flush);

        // The object is finished only after its body is read and the connect task is queued.
        reader.finishObject(t.getHandle());
    }

    /**
     * Reads an embedded entity: no common entity data, no connect task and no finishObject. The
     * context reports the given target and length and is always embedded.
     */
    public T readWithOwner(DwgReader reader, BitPosition target, long length) throws IOException {
        final T t = createObject(reader);
        readBody(reader, new ReadContext() {
            @Override
            public CopyTarget<?> getOwnerObject() {
                return t;
            }

            @Override
            public BitPosition getTarget() {
                return target;
            }

            @Override
            public long getLength() {
                return length;
            }

            @Override
            public boolean isEmbedded() {
                return true;
            }
        }, t);
        return t;
    }

    @Override
    public WritePriority getPriority() {
        return WritePriority.Lowest;
    }

}
