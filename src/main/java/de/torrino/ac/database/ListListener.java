package de.torrino.ac.database;

/**
 * Is told when elements are added to, removed from or replaced in a list source, and names the
 * object that owns the listening.
 *
 * @param <T> the element type
 */
public interface ListListener<T> {

    /** An element was added to the list. */
    void onObjectAdded(ListSource<? extends T> owner, T element);

    /** An element was removed from the list. */
    void onObjectRemoved(ListSource<? extends T> owner, T element);

    /** An element of the list was replaced by another. */
    void onObjectReplaced(ListSource<? extends T> owner, T oldElement, T newElement);

    /** Returns the object this listener works for. */
    Object getOwner();
}
