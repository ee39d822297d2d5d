package de.torrino.ac.database;

import unnamed.PreparationListener;

/**
 * An object that takes part in the preparation pass before writing: it reports itself and the objects it needs.
 */
public interface Preparable {

    /**
     * Reports this object and the objects it depends on to the listener.
     *
     * @param listener the listener collecting the objects to write
     */
    void collectChildren(PreparationListener listener);
}
