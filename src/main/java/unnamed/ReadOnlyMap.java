package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * A map that can only be read.
 *
 * @param <K> the type of the keys
 * @param <V> the type of the values
 */
public interface ReadOnlyMap<K, V> {

    /** Returns the value for the key, or null if there is none. */
    V get(Object key);

    /** Tells whether the key has a value. */
    boolean containsKey(Object key);

    /** Returns a read-only copy of the map; later changes to the map are not seen. */
    static <K, V> ReadOnlyMap<K, V> of(final Map<K, V> map) {
        // Copied once here, so later changes to the given map are not seen. The keys and values
        // themselves are shared.
        final Map<K, V> copy = new HashMap<>(map);
        // This view offers no way to change the copy.
        return new ReadOnlyMap<K, V>() {
            @Override
            public V get(final Object key) {
                return copy.get(key);
            }

            @Override
            public boolean containsKey(final Object key) {
                return copy.containsKey(key);
            }
        };
    }
}
