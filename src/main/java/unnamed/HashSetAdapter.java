/*
 * Presents a java.util.Set whose membership is decided by a KeyedEquivalence instead of the
 * elements' own equals and hashCode. Every value that is added, looked up or removed is first
 * passed through the equivalence's key function and wrapped. The wrapper's equals and hashCode
 * delegate to the equivalence, so the backing HashSet treats values with equivalent keys as one
 * element. Reads unwrap each entry again, so callers get key-function results rather than the
 * values first passed in.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class HashSetAdapter<V> implements Set<V> {
    private final KeyedEquivalence<V> equivalence;
    /**
     * All entries are Wrappers, so the HashSet's dedupe and lookup run through the equivalence.
     */
    private final Set<Wrapper> wrappers;


    /**
     * Values whose keys are equivalent collapse into a single entry here.
     */
    public HashSetAdapter(final KeyedEquivalence<V> equivalence, final Iterable<? extends V> values) {
        this.equivalence = equivalence;
        this.wrappers = new HashSet<>();
        for (final V value : values) {
            wrappers.add(new Wrapper(value));
        }
    }


    @Override
    public int size() {
        return wrappers.size();
    }

    @Override
    public boolean isEmpty() {
        return wrappers.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        // Builds a probe Wrapper, so the argument goes through the key function before the lookup.
        return wrappers.contains(new Wrapper((V) o));
    }

    @Override
    public Iterator<V> iterator() {
        return new MappingIterator<>(wrappers.iterator(), Wrapper::getKey);
    }

    @Override
    public Object[] toArray() {
        final int size = size();
        if (size == 0) {
            return EmptyArrays.EMPTY_OBJECT_ARRAY;
        }
        final Object[] os = new Object[size];
        int i = 0;
        for (final Wrapper wrapper : wrappers) {
            os[i++] = wrapper.value;
        }
        return os;
    }

    @Override
    public <T> T[] toArray(T[] ts) {
        // The keys are collected into a list first, so the standard toArray(T[]) sizing rules
        // apply to the result.
        return Lists.mapInto(new ArrayList<>(size()), wrappers, Wrapper::getKey).toArray(ts);
    }

    @Override
    public boolean add(V v) {
        return wrappers.add(new Wrapper(v));
    }

    @Override
    public boolean remove(Object o) {
        return wrappers.remove(new Wrapper((V) o));
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        for (final Object key : collection) {
            if (!contains(key)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean addAll(Collection<? extends V> collection) {
        boolean changed = false;
        for (V value : collection) {
            // Reports a change if at least one value was new; repeated keys within the collection
            // add once.
            if (wrappers.add(new Wrapper(value))) {
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        // Each retained candidate is wrapped, so retention compares by the equivalence and not by
        // plain equals.
        return wrappers.retainAll(Lists.map(collection, o -> new Wrapper((V) o)));
    }

    @Override
    public boolean removeAll(Collection<?> collection) {
        boolean changed = false;
        for (Object value : collection) {
            if (remove(value)) {
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public void clear() {
        wrappers.clear();
    }


    // Holds the extracted key of a value and compares by the equivalence.
    private class Wrapper {
        private final V value;

        public Wrapper(V value) {
            // The key function runs here, so stored entries hold keys rather than raw values.
            this.value = equivalence.extractKey(value);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof HashSetAdapter.Wrapper)) return false;
            final Wrapper wrapper = (Wrapper) o;
            return equivalence.areEqual(value, wrapper.value);
        }

        @Override
        public int hashCode() {
            return equivalence.hash(value);
        }

        public V getKey() {
            // Applies the key function again, to the key already stored.
            return equivalence.extractKey(value);
        }
    }
}
