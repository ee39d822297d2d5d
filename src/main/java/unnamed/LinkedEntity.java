package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.function.Consumer;

/**
 * Entity that points to its successor, so chains can be walked as linked lists that are either
 * null-terminated or circular.
 */
public interface LinkedEntity<T> {
    T getNext();

    /**
     * Iterates over a chain of entities, being {@code root} the first entity to be iterated over
     * and {@code store->getNext()} the store that is followed afterwards. <p> Iteration stops
     * either at the end of the chain (for non-circular chains) or at the root (for circular chains,
     * or to prevent an infinite loop caused by a circular chain.
     *
     * @param root     first entity in iteration chain
     * @param consumer consumes the entities
     * @param <U>      self-referential entity that can be traversed as a linked list
     */
    static <U extends LinkedEntity<U>> void forEachInChain(U root, Consumer<? super U> consumer) {
        U i = root;
        while (i != null) {
            consumer.accept(i);
            i = i.getNext();
            // Stopping when the walk returns to the root keeps circular chains from looping
            // forever. Each entity is visited exactly once.
            if (i == root) break;
        }
    }

    /**
     * Converts a chain of entities, being {@code first} the first entity and {@code store->getNext()}
     * the store that is followed afterwards into a list.
     *
     * @param first first entity in chain
     * @param <U>   self-referential entity that can be traversed as a linked list
     * @return collected list (an empty one if {@code first} is {@code null}
     */
    static <U extends LinkedEntity<U>> List<U> toList(U first) {
        // A null head gives an immutable empty list. Other results are mutable array lists trimmed
        // to their size.
        if (first == null) return Collections.emptyList();
        ArrayList<U> list = new ArrayList<>();
        forEachInChain(first, list::add);
        list.trimToSize();
        return list;
    }

    /**
     * Returns an iterator backing the iteration process of a chain of entities, being {@code first}
     * the first entity in chain and {@code store->getNext()} the store that is followed afterwards.
     * <p> Iteration stops either at the end of the chain (for non-circular chains) or at the root
     * (for circular chains, or to prevent an infinite loop caused by a circular chain.
     *
     * @param start     first entity in chain
     * @param <U>       self-referential entity that can be traversed as a linked list
     */
    static <U extends LinkedEntity<U>> Iterable<U> iterate(final U start) {
        return () -> new Iterator<U>() {
            private U current = start;

            @Override
            public boolean hasNext() {
                return current != null;
            }

            private U advance() {
                if (current == null) throw new NoSuchElementException("No more entities to iterate over!");
                U result = current;
                current = result.getNext();
                // Reaching start again ends a circular chain, so hasNext then returns false.
                if (current == start) current = null;
                return result;
            }

            @Override
            public U next() {
                return advance();
            }
        };
    }
}
