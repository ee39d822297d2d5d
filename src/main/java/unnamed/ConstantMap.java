package unnamed;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A map which cannot be changed.
 *
 * @param <K> key type
 * @param <V> value type
 */
public final class ConstantMap<K, V> extends AbstractMap<K, V> {
    private final Map<K, V> map;

    private ConstantMap(Map<K, V> map) {
        this.map = map;
    }

    /**
     * Create a constant copy of a map.
     *
     * @param map map to copy
     * @param <K> key type
     * @param <V> value type
     * @return constant map
     */
    public static <K, V> ConstantMap<K, V> from(Map<? extends K, ? extends V> map) {
        // The copy keeps the source's iteration order and ignores later changes to it. The wrapper
        // makes changes through entrySet throw.
        return new ConstantMap<>(Collections.unmodifiableMap(new LinkedHashMap<>(map)));
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return map.entrySet();
    }

    @Override
    public V get(Object key) {
        // This uses the hash lookup; AbstractMap.get would scan the entry set.
        return map.get(key);
    }
}
