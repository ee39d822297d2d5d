/*
 * Presents a Collection as a lazily mapped Countable. size is the collection's size, and the
 * function runs again on every call to next in every iteration. Results are therefore not cached
 * and can differ between passes if the function or the collection changes. Countable.mapCollection
 * creates it only for non-empty collections.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.function.Function;

/**
 * Internal class to expose a {@link Collection} mapped as a {@link Countable}.
 */
final class MappedCountable extends Countable.AbstractCountable {
    final Collection collection;
    final Function function;

    MappedCountable(Collection collection, Function function) {
        this.collection = collection;
        this.function = function;
    }

    @Override public int size() {
        return collection.size();
    }

    @Override public Iterator iterator() {
        // A fresh source iterator is taken on each iterator() call, so concurrent iterations are
        // independent. The wrapper does not override remove, so Iterator's default makes remove
        // throw UnsupportedOperationException.
        final Iterator source = collection.iterator();
        //noinspection Convert2Diamond
        return new Iterator() {
            @Override public boolean hasNext() {
                return source.hasNext();
            }

            @Override public Object next() {
                return function.apply(source.next());
            }
        };
    }
}
