/*
 * Exposes a Collection as a Countable without copying it: size and iteration go straight to the
 * wrapped collection, so later changes to it show through the view. Countable.fromCollection
 * creates it and casts the raw type to the wanted element type.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;

/**
 * Internal class to expose a {@link Collection} as a {@link Countable}.
 */
final class CollectionCountable extends Countable.AbstractCountable {
    final Collection collection;

    CollectionCountable(Collection collection) {
        this.collection = collection;
    }

    @Override public int size() {
        return collection.size();
    }

    @Override public Iterator iterator() {
        // The wrapper forwards only hasNext and next, so remove falls back to Iterator's default,
        // which throws UnsupportedOperationException; the view cannot change the collection while
        // iterating.
        final Iterator source = collection.iterator();
        //noinspection Convert2Diamond
        return new Iterator() {
            @Override public boolean hasNext() {
                return source.hasNext();
            }

            @Override public Object next() {
                return source.next();
            }
        };
    }
}
