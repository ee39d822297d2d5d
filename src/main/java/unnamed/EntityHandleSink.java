/*
 * Callback interface through which a reader hands over an object's handle, owner, reactor,
 * dictionary entries and extended data groups, and later resolves the handle against a drawing.
 */
package unnamed;

import de.torrino.cad.Drawing;
import de.torrino.ac.database.Dictionary;
import de.torrino.ac.database.Handle;

/**
 * Receives handle related data of an object.
 */
public interface EntityHandleSink {
    void setHandle(long handle);

    long getHandle();

    void setOwner(Handle object);

    Handle resolve(Drawing drawing);

    void setReactor(Handle dictionary);

    void addBlockEntry(Dictionary entry);

    void addEntry(EedGroup uiData);
}
