package de.torrino.ac.database;

import de.torrino.cad.Drawing;

/**
 * Base of the non-graphical objects of a drawing (dictionaries, table records, class entries).
 *
 * @param <T> the concrete class
 */
public abstract class AbstractDbObject<T extends AbstractDbObject<T>> extends CopyTarget<T> {
    /** Marker that opens an embedded object in DXF output. */
    public static final String embeddedMarker = "Embedded Object";

    /**
     * The drawing goes up unchanged; CopyTarget keeps it and gives the object its handle at
     * construction.
     */
    protected AbstractDbObject(final Drawing drawing) {
        super(drawing);
    }
}
