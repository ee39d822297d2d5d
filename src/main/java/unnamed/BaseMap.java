package unnamed;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/**
 * A map that keeps its entries in another map, given at construction.
 *
 * @param <K> the type of the keys
 * @param <V> the type of the values
 */
public class BaseMap<K, V> extends AbstractMap<K, V> {
    private final Map<K, V> delegate;

    /** Keeps the entries in the given map, which is used, not copied. */
    public BaseMap(Map<K, V> delegate) {
        // Changes through either map are seen by the other.
        this.delegate = delegate;
    }

    @Override
    public V get(Object key) {
        return delegate.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return delegate.containsKey(key);
    }

    @Override
    public V put(K key, V value) {
        return delegate.put(key, value);
    }

    @Override
    public V remove(Object key) {
        return delegate.remove(key);
    }

    @Override
    public int size() {
        return delegate.size();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        // The delegate's own view, so removal through it changes the delegate.
        return delegate.entrySet();
    }
}
