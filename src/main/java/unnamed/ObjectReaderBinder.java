package unnamed;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.Entity;
import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.DwgReader;

public class ObjectReaderBinder implements ObjectBinder {
    private final Handle database;

    ObjectReaderBinder(Handle database) {
        this.database = database;
    }

    @Override
    public void readInto(DwgReader r, Entity<?> e) {
        e.accept(new EntityVisitor(r, database));
    }

    @Override
    public Handle getDatabase(Drawing drawing) {
        assert drawing == database.getDocument();
        return database;
    }
}
