package unnamed;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.Entity;
import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Binds an entity to the owner it was read with; as pending reference of a data sink it does so
 * once the entity is complete.
 */
public class ObjectReaderBinder implements ObjectBinder, PendingReader {
    private final Handle database;

    ObjectReaderBinder(Handle database) {
        this.database = database;
    }

    @Override
    public void readInto(DwgReader r, Entity<?> e) {
        // Each call uses a new visitor bound to the stored handle.
        e.accept(new EntityVisitor(r, database));
    }

    @Override
    public void readWith(DwgReader reader, Entity<?> entity) {
        readInto(reader, entity);
    }

    /**
     * Returns the stored handle whatever drawing is passed.
     */
    @Override
    public Handle resolve(Drawing drawing) {
        return database;
    }

    @Override
    public Handle getDatabase(Drawing drawing) {
        // The check runs only with assertions enabled. Otherwise a handle from another drawing is
        // returned unchecked.
        assert drawing == database.getDocument();
        return database;
    }
}
