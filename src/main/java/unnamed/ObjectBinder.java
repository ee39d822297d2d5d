package unnamed;

import de.torrino.ac.database.Entity;
import de.torrino.ac.database.Handle;
import de.torrino.ac.io.dwg.DwgReader;
import de.torrino.cad.Drawing;

/**
 * Binds entities read from a DWG file to the objects they refer to.
 */
public interface ObjectBinder {

    /**
     * Resolves the references of an entity with the reader.
     *
     * @param reader the reader of the file
     * @param entity the entity just read
     */
    void readInto(DwgReader reader, Entity<?> entity);

    /**
     * Returns the handle of the object that holds the references for the drawing.
     *
     * @param drawing the drawing
     * @return the handle
     */
    Handle getDatabase(Drawing drawing);
}
