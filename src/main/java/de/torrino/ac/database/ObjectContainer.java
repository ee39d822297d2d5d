package de.torrino.ac.database;

/**
 * A container of objects that tells registered listeners about changes to its content.
 *
 * @param <T> the type of the objects
 */
public interface ObjectContainer<T> {

    /** Registers a listener for changes of the content. */
    void addListener(ObjectListener<? super T> listener);

    /** Removes a registered listener. */
    void removeListener(ObjectListener<? super T> listener);
}
