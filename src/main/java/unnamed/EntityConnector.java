package unnamed;

import de.torrino.ac.database.Entity;
import de.torrino.ac.io.dwg.DwgReader;

/**
 * Connects an entity read from a DWG file to the objects it refers to, once it exists.
 */
@FunctionalInterface
public interface EntityConnector {
    /**
     * Connects the entity.
     *
     * @param reader the reader of the DWG file
     * @param entity the entity to connect
     */
    void connect(DwgReader reader, Entity<?> entity);
}
