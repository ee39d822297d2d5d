package de.torrino.ac.database;

/**
 * Is told when objects are added to, removed from or replaced in a container.
 *
 * @param <T> the type of the objects
 */
public interface ObjectListener<T> {

    /** An object was added to the container. */
    void onObjectAdded(ObjectContainer<? extends T> source, T object);

    /** An object was removed from the container. */
    void onObjectRemoved(ObjectContainer<? extends T> source, T object);

    /** An object of the container was replaced by another. */
    void onObjectReplaced(ObjectContainer<? extends T> source, T oldObject, T newObject);

    /** Returns the object the listener belongs to, by which it is removed again. */
    default Object getOwner() {
        return this;
    }
}
