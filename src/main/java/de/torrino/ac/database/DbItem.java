package de.torrino.ac.database;

import unnamed.PreparationListener;

/**
 * A part of the drawing database that is prepared once the whole drawing has been loaded.
 */
public interface DbItem {

    /**
     * Reports to the listener what this part needs prepared after loading.
     *
     * @param listener the listener collecting the preparation work
     */
    void postLoad(PreparationListener listener);
}
