package de.torrino.ac.database;

/**
 * A list that tells registered listeners about changes to its elements.
 *
 * @param <T> the element type
 */
public interface ListSource<T> {

    /** Registers a listener for changes of the elements. */
    void addListener(ListListener<? super T> listener);
}
