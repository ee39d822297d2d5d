package unnamed;

import java.util.Map;
import java.util.function.Function;

/**
 * A read-only lookup from keys to values.
 *
 * @param <K> the type of the keys
 * @param <V> the type of the values
 */
public interface Mapping<K, V> {

    /** Tells whether the key has a value. */
    boolean hasMapping(K key);

    /** Returns the value of the key, or null if it has none. */
    V get(K key);

    /** Returns the value of the key, or the one the function computes from the key if it has none. */
    default V getOrCompute(K key, Function<? super K, ? extends V> compute) {
        // A key mapped to null gives null without computing; a computed value is not stored.
        return hasMapping(key) ? get(key) : compute.apply(key);
    }

    /** Returns a mapping that reads the map, which is used, not copied. */
    static <K, V> Mapping<K, V> fromMap(Map<K, V> map) {
        // Later changes to the map show through this mapping.
        return new Mapping<>() {
            @Override
            public boolean hasMapping(K key) {
                return map.containsKey(key);
            }

            @Override
            public V get(K key) {
                return map.get(key);
            }
        };
    }
}
