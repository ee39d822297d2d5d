package de.torrino.ac.db;

import de.torrino.ac.database.Entity;

/**
 * An entity that is followed in the file by sub entities of its own (attributes, closed by a SEQEND).
 */
public interface AttributeHolder {

    /**
     * Takes a sub entity read after the holder.
     *
     * @param e the sub entity
     * @return true if it was added as an attribute
     */
    boolean addSubEntity(Entity<?> e);

    /**
     * Returns the holder that takes the sub entities, or null if none are expected.
     *
     * @return the holder or null
     */
    AttributeHolder getAttributeHolder();
}
