/*
 * Copies the elements from an iterator that pass a predicate into a caller-supplied collection,
 * using up the iterator and returning that same collection.
 */
package unnamed;

import java.util.Collection;
import java.util.Iterator;
import java.util.function.Predicate;

final class CollectionFilters {
    public static <C extends Collection<? super T>, T> C filter(C target, Iterator<T> elements, Predicate<? super T> predicate) {
        while (elements.hasNext()) {
            T element = elements.next();
            if (predicate.test(element)) {
                target.add(element);
            }
        }
        return target;
    }
}
