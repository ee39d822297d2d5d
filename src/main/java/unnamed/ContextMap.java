package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * A fixed map from keys (usually annotation scales) to the context data kept for them.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public final class ContextMap<K, V> {
    /**
     * One shared instance serves every empty map of any type.
     */
    private static final ContextMap<?, ?> EMPTY = new ContextMap<>(Collections.emptyMap());

    private final Map<K, V> map;

    private ContextMap(Map<K, V> map) {
        this.map = map;
    }

    /**
     * Returns a map with a copy of the given entries.
     */
    public static <K, V> ContextMap<K, V> of(Map<K, V> entries) {
        // Empty input gives the shared instance. Other input is copied, keeping its order and
        // ignoring later changes. A null map throws.
        return entries.isEmpty() ? empty() : new ContextMap<>(new LinkedHashMap<>(entries));
    }

    /**
     * Returns the map without entries.
     */
    @SuppressWarnings("unchecked")
    public static <K, V> ContextMap<K, V> empty() {
        // The unchecked cast holds because EMPTY has no entries of any type.
        return (ContextMap<K, V>) EMPTY;
    }

    /**
     * Returns the value for the key, or {@code null}.
     */
    public V get(K key) {
        return map.get(key);
    }

    /**
     * Tells whether there is a value for the key.
     */
    public boolean containsKey(K key) {
        return map.containsKey(key);
    }

    /**
     * Returns the number of entries.
     */
    public int size() {
        return map.size();
    }

    /**
     * Tells whether there are no entries.
     */
    public boolean isEmpty() {
        return map.isEmpty();
    }

    /**
     * Returns the entries in their order.
     */
    public Collection<Entry<K, V>> entries() {
        // A new list is built on every call. Changing it never touches the map.
        final List<Entry<K, V>> entries = new ArrayList<>(map.size());
        map.forEach((k, v) -> entries.add(new Entry<>(k, v)));
        return entries;
    }

    /**
     * Returns a map with the same keys and the values computed from the entries.
     */
    public <W> ContextMap<K, W> map(Function<? super Entry<K, V>, ? extends W> mapping) {
        // Keys keep their order. A null mapped value is stored as null.
        final Map<K, W> result = new LinkedHashMap<>();
        for (Entry<K, V> entry : entries()) {
            result.put(entry.key, mapping.apply(entry));
        }
        // of copies once more, and an all-empty result becomes the shared instance.
        return of(result);
    }

    /**
     * Returns a map with the same keys and the values mapped.
     */
    public <W> ContextMap<K, W> mapValues(Function<? super V, ? extends W> mapping) {
        // mapValues sees only the value, not the key.
        return map(entry -> mapping.apply(entry.value));
    }

    /**
     * One key with its value.
     */
    public static final class Entry<K, V> {
        /** The key. */
        public final K key;
        /** The value. */
        public final V value;

        /**
         * Entry has no equals or hashCode, so entries compare by identity.
         */
        public Entry(K key, V value) {
            this.key = key;
            this.value = value;
        }

        /** Returns the key. */
        public K getKey() {
            return key;
        }

        /** Returns the value. */
        public V getValue() {
            return value;
        }
    }
}
