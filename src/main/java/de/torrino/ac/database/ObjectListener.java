package de.torrino.ac.database;

/**
 * Is told when objects are added to, removed from or replaced in a container.
 *
 * @param <T> the type of the objects
 */
public interface ObjectListener<T extends CopyTarget> extends CollectionListener<T> {

    /** An object was added to the container. */
    void onObjectAdded(ObjectContainer<? extends T> source, T object);

    /** An object was removed from the container. */
    void onObjectRemoved(ObjectContainer<? extends T> source, T object);

    /** An object of the container was replaced by another. */
    void onObjectReplaced(ObjectContainer<? extends T> source, T oldObject, T newObject);

    /** Returns the object the listener belongs to, by which it is removed again. */
    default Object getOwner() {
        // By default the listener is its own owner, so removing listeners by owner removes just
        // this one.
        return this;
    }

    /** Tells {@link #onObjectAdded} of an item added to an observable collection. */
    @Override
    default void onItemAdded(ObservableCollection<? extends T> list, T item) {
        // The collection itself is passed on as the source container.
        onObjectAdded(list, item);
    }

    /** Tells {@link #onObjectRemoved} of an item removed from an observable collection. */
    @Override
    default void onItemRemoved(ObservableCollection<? extends T> list, T item) {
        onObjectRemoved(list, item);
    }

    /** Tells {@link #onObjectReplaced} of an item replaced in an observable collection. */
    @Override
    default void onItemReplaced(ObservableCollection<? extends T> list, T oldItem, T newItem) {
        onObjectReplaced(list, oldItem, newItem);
    }

    /** Listeners are grouped by their owner. */
    @Override
    default Object getKey() {
        // Keyed by owner, so all listeners of one owner share a key.
        return getOwner();
    }
}
